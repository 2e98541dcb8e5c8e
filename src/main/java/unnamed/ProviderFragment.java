/*
 * Holds a PurchaseOptionsComponent2 created from the application component on first attach and
 * kept across configuration changes by instance retention. Reads through get() or
 * requirePresenter() succeed only after that first onAttach; earlier reads throw
 * IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * A retained {@linkplain Fragment} that holds a {@link PurchaseOptionsComponent2}.
 *
 * @see ValueProvider
 * @see PurchaseOptionsComponent2
 */
public class ProviderFragment extends Fragment implements ValueProvider<PurchaseOptionsComponent2> {

    @Deprecated
    public ProviderFragment() {
    }

    @NonNull
    public static ProviderFragment newInstance() {
        return new ProviderFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs again each time the retained instance reattaches; this check keeps the
        // first component instead of building a new one.
        if (presenter == null) {
            presenter = PurchaseOptionsComponent2.Factory.create(AllConnectApplication.getComponent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @NonNull
    public PurchaseOptionsComponent2 requirePresenter() {
        if (presenter == null) {
            throw new IllegalStateException(
                    "onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }
        return presenter;
    }

    @NonNull
    @Override
    public PurchaseOptionsComponent2 get() {
        return requirePresenter();
    }

    private PurchaseOptionsComponent2 presenter;
}
