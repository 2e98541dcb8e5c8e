package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Retained fragment that creates and holds the {@link FullScreenPlayerComponent} for a stream token.
 */
public class StreamComponentFragment extends Fragment implements ValueProvider {

    /**
     * Stream component for this fragment.
     */
    private FullScreenPlayerComponent component;

    /**
     * @return {@link #getComponent()}
     */
    @NonNull
    @Override
    public Object get() {
        return getComponent();
    }

    /**
     * @deprecated empty ctor
     */
    @Deprecated
    public StreamComponentFragment() {
    }

    /**
     * Create a {@link StreamComponentFragment} instance.
     *
     * @return the newly created {@link StreamComponentFragment}
     */
    @NonNull
    public static StreamComponentFragment newInstance(final StreamToken streamToken) {
        final StreamComponentFragment fragment = new StreamComponentFragment();
        final Bundle arguments = new Bundle();
        // Only the device id and stream type are stored. onAttach rebuilds the token from them
        // with fromDeviceId rather than keeping this instance.
        arguments.putString("DEVICE_ID_ARG", streamToken.getDeviceId());
        arguments.putString("STREAM_TYPE_ARG", streamToken.getStreamType().name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (component == null) {
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            // The type is stored by enum name. valueOf throws if it is missing or unknown.
            final StreamToken.StreamType streamType = StreamToken.StreamType.valueOf(getArguments().getString("STREAM_TYPE_ARG"));
            component = FullScreenPlayerComponent.Factory.create(AllConnectApplication.getComponent(),
                    StreamToken.create(deviceId, streamType));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the stream component across configuration changes instead of rebuilding
        // it per activity.
        setRetainInstance(true);
    }

    /**
     * @return a non null {@link FullScreenPlayerComponent} field initialized in  {@link #onAttach(Context)}
     * @throws IllegalStateException if not yet initialized.
     */
    @NonNull
    public FullScreenPlayerComponent getComponent() {
        // Fails fast rather than returning null when called before the first onAttach.
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call"
                    + " after Activity.onStart() has been called or if in a fragment it's recommend"
                    + " to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

}
