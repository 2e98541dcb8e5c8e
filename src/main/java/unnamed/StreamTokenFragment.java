/*
 * Rebuilds a StreamToken from the device id and stream type name that newInstance stores in the
 * arguments, then creates a PhotoPlayerComponent for it in onAttach. Only those two values travel
 * through the bundle, not the token object, so the token is recreated with StreamToken.create. The
 * retained instance keeps the component across configuration changes, and get() returns it only
 * after the first attach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

/**
 * A retained {@linkplain Fragment} that builds a {@link PhotoPlayerComponent} from the
 * {@link StreamToken} stored in its {@linkplain #getArguments() arguments}.
 *
 * @see ValueProvider
 * @see PhotoPlayerComponent
 */
public class StreamTokenFragment extends Fragment implements ValueProvider<PhotoPlayerComponent> {

    /**
     * Public for framework recreation; use newInstance so the arguments exist.
     */
    @Deprecated
    public StreamTokenFragment() {
    }

    @NonNull
    public static StreamTokenFragment newInstance(StreamToken streamToken) {
        StreamTokenFragment f = new StreamTokenFragment();

        Bundle args = new Bundle();
        args.putString(DEVICE_ID_ARG, streamToken.getDeviceId());
        // Stored by name so onAttach can parse it back with valueOf; a null stream type fails here
        // with NullPointerException.
        args.putString(STREAM_TYPE_ARG, streamToken.getStreamType().name());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (presenter == null) {
            String id = getArguments().getString(DEVICE_ID_ARG);
            // Throws if the stored name matches no constant, and getArguments() is null for a
            // fragment made with the bare constructor.
            StreamToken.StreamType streamType = StreamToken.StreamType.valueOf(getArguments().getString(STREAM_TYPE_ARG));

            presenter = PhotoPlayerComponent.Factory.create(AllConnectApplication.getComponent(), StreamToken.create(id, streamType));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @NonNull
    public PhotoPlayerComponent requirePresenter() {
        if (presenter == null) {
            throw new IllegalStateException(
                    "onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }
        return presenter;
    }

    @NonNull
    @Override
    public PhotoPlayerComponent get() {
        return requirePresenter();
    }

    private static final String DEVICE_ID_ARG = "DEVICE_ID_ARG";
    private static final String STREAM_TYPE_ARG = "STREAM_TYPE_ARG";

    private PhotoPlayerComponent presenter;
}
