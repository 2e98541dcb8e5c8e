package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Retained fragment that creates and holds the {@link DeviceComponent} for a device.
 */
public class DeviceComponentFragment extends Fragment implements ValueProvider {

    /**
     * Device component for this fragment.
     */
    private DeviceComponent component;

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
    public DeviceComponentFragment() {
    }

    /**
     * Create a {@link DeviceComponentFragment} instance.
     *
     * @return the newly created {@link DeviceComponentFragment} instance
     */
    @NonNull
    public static DeviceComponentFragment newInstance(final String deviceId) {
        final DeviceComponentFragment fragment = new DeviceComponentFragment();
        final Bundle arguments = new Bundle();
        // The id is kept in arguments because the framework recreates fragments through the empty
        // constructor and restores only their arguments.
        arguments.putString("CURRENT_DEVICE_ID_ARG", deviceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (component == null) {
            // Arguments are set only by newInstance. Without them getArguments() returns null and
            // this line throws, so always create through newInstance.
            final String deviceId = getArguments().getString("CURRENT_DEVICE_ID_ARG");
            component = DeviceComponent.Factory.create(
                    AllConnectApplication.getComponent(), deviceId);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the device component across configuration changes instead of rebuilding
        // it per activity.
        setRetainInstance(true);
    }

    /**
     * @return a non null {@link DeviceComponent} field initialized in {@link #onAttach(Activity)}
     * @throws IllegalStateException if not yet initialized.
     */
    @NonNull
    public DeviceComponent getComponent() {
        // Fails fast rather than returning null when called before the first onAttach.
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call"
                    + " after Activity.onStart() has been called or if in a fragment it's recommend"
                    + " to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

}
