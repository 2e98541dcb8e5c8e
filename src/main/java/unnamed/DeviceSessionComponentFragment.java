package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Retained fragment that creates and holds the {@link ChangeDeviceComponent} for a device.
 */
public class DeviceSessionComponentFragment extends Fragment implements ValueProvider {

    /**
     * Session component for this fragment.
     */
    private ChangeDeviceComponent component;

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
    public DeviceSessionComponentFragment() {
    }

    /**
     * Create a {@link DeviceSessionComponentFragment} instance.
     *
     * @return the newly created {@link DeviceSessionComponentFragment} instance
     */
    @NonNull
    public static DeviceSessionComponentFragment newInstance(final String deviceId) {
        final DeviceSessionComponentFragment fragment = new DeviceSessionComponentFragment();
        final Bundle arguments = new Bundle();
        // The id is kept in arguments because the framework recreates fragments through the empty
        // constructor and restores only their arguments.
        arguments.putString("DEVICE_ID_ARG", deviceId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the session component across configuration changes instead of rebuilding
        // it per activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (component == null) {
            // Arguments are set only by newInstance. Without them getArguments() returns null and
            // this line throws. The null check builds the component once per retained instance.
            final String deviceId = getArguments().getString("DEVICE_ID_ARG");
            component = ChangeDeviceComponent.Factory.create(AllConnectApplication.getComponent(),
                    deviceId);
        }
    }

    /**
     * @return a non null {@link ChangeDeviceComponent} field initialized
     * in {@link #onAttach(Context)}
     * @throws IllegalStateException if not yet initialized.
     */
    @NonNull
    public ChangeDeviceComponent getComponent() {
        // Fails fast rather than returning null when called before the first onAttach.
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call"
                    + " after Activity.onStart() has been called or if in a fragment it's recommend"
                    + " to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

}
