package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Retained fragment that creates and holds the {@link FileBrowserComponent2} for a DMS or Dropbox source.
 */
public class SourceComponentFragment extends Fragment implements ValueProvider {

    /**
     * Data source component for this fragment.
     */
    private FileBrowserComponent2 component;

    /**
     * Source type for this fragment.
     */
    private SourceType sourceType;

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
    public SourceComponentFragment() {
    }

    /**
     * Create a {@link SourceComponentFragment} instance to load a DMS data source.
     *
     * @return the newly created {@link SourceComponentFragment} instance
     */
    @NonNull
    public static SourceComponentFragment newDmsInstance(@NonNull final String deviceId,
                                                         @NonNull final String dmsId) {
        final SourceComponentFragment fragment = new SourceComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        arguments.putString("DMS_ID_ARG", dmsId);
        // The type is stored by enum name. onAttach parses it back with valueOf, which throws on a
        // missing or unknown name.
        arguments.putString("SOURCE_TYPE_ARG", SourceType.DMS.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Create a {@link SourceComponentFragment} instance to load a Dropbox data source.
     *
     * @return the newly created {@link SourceComponentFragment} instance
     */
    @NonNull
    public static SourceComponentFragment newDropboxInstance(@NonNull final String deviceId) {
        final SourceComponentFragment fragment = new SourceComponentFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("DEVICE_ID_ARG", deviceId);
        // No DMS id is stored for Dropbox; onAttach then falls back to an empty string.
        arguments.putString("SOURCE_TYPE_ARG", SourceType.DROPBOX.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (component == null) {
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            // sourceType is set only on the attach that builds the component. Being retained, it
            // keeps that value on later attaches.
            sourceType = SourceType.valueOf(getArguments().getString("SOURCE_TYPE_ARG"));
            // Dropbox arguments carry no DMS id, so an empty default is used. It is passed on only
            // for DMS sources.
            final String dmsId = getArguments().getString("DMS_ID_ARG", "");
            // Any other source type leaves component null, and getComponent then throws.
            if (SourceType.DMS == sourceType) {
                component = FileBrowserComponent2.Factory.createDmsComponent(
                        AllConnectApplication.getComponent(), deviceId, dmsId);
            } else if (SourceType.DROPBOX == sourceType) {
                component = FileBrowserComponent2.Factory.createDropboxComponent(
                        AllConnectApplication.getComponent(), deviceId);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the source component across configuration changes instead of rebuilding
        // it per activity.
        setRetainInstance(true);
    }

    /**
     * @return a non null {@link FileBrowserComponent2} field initialized in {@link #onAttach(Context)}.
     * @throws IllegalStateException if not yet initialized.
     */
    @NonNull
    public FileBrowserComponent2 getComponent() {
        // Fails fast rather than returning null when called before the first onAttach.
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call"
                    + " after Activity.onStart() has been called or if in a fragment it's recommend"
                    + " to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

    public SourceType getSourceType() {
        // Null until the first onAttach has run.
        return sourceType;
    }

}
