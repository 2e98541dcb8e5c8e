package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * Retained fragment that creates and holds the {@link DevicesComponent}.
 */
public class DevicesComponentFragment extends Fragment implements ValueProvider {

    /**
     * Service component for this fragment.
     */
    private DevicesComponent component;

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
    public DevicesComponentFragment() {
    }

    /**
     * Create a {@link DevicesComponentFragment} instance.
     *
     * @return the newly created {@link DevicesComponentFragment} instance
     */
    @NonNull
    public static DevicesComponentFragment newInstance() {
        return new DevicesComponentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained fragment reattaches to each new activity. The null check reuses the existing
        // component there instead of building a second one.
        if (component == null) {
            component = DevicesComponent.Factory
                    .create(AllConnectApplication.getComponent());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this fragment, and so its component, alive across configuration changes
        // such as rotation.
        setRetainInstance(true);
    }

    /**
     * @return a non null {@link DevicesComponent} field initialized
     * in {@link #onAttach(Context)}
     * @throws IllegalStateException if not yet initialized.
     */
    @NonNull
    public DevicesComponent getComponent() {
        // Fails fast rather than returning null when called before the first onAttach.
        if (component == null) {
            throw new IllegalStateException("onAttach has not been called yet. Please move your call"
                    + " after Activity.onStart() has been called or if in a fragment it's recommend"
                    + " to do it after Fragment.onActivityCreated()");
        }
        return component;
    }

}
