/*
 * Keeps one TutorialComponent2 per fragment instance, built lazily in onAttach from the tutorial
 * type name stored in the arguments. Because onCreate retains the instance, the field survives
 * configuration changes, and the null check stops a second build. Callers read the component
 * through get() or requirePresenter(), which throw IllegalStateException until the first onAttach
 * has run.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.AllConnectApplication;

/**
 * A retained {@linkplain Fragment} that builds a {@link TutorialComponent2} for the tutorial type
 * stored in its {@linkplain #getArguments() arguments}.
 *
 * @see ValueProvider
 * @see TutorialComponent2
 */
public class ContentTypeFragment extends Fragment implements ValueProvider<TutorialComponent2> {

    /**
     * Kept public for the framework, which recreates fragments through a no-arg constructor; use
     * newInstance so the arguments bundle is set.
     */
    @Deprecated
    public ContentTypeFragment() {
    }

    @NonNull
    public static ContentTypeFragment newInstance(TutorialResources.TutorialType type) {
        ContentTypeFragment f = new ContentTypeFragment();

        Bundle args = new Bundle();
        // The enum is stored by name and parsed back with valueOf in onAttach.
        args.putString(TYPE_ARG, type.name());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (presenter == null) {
            // getArguments() is null when the fragment was built through the constructor instead
            // of newInstance, and valueOf throws for a stored name that matches no constant.
            TutorialResources.TutorialType type = TutorialResources.TutorialType.valueOf(getArguments().getString(TYPE_ARG));
            presenter = TutorialComponent2.Factory.create(AllConnectApplication.getComponent(), type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @NonNull
    public TutorialComponent2 requirePresenter() {
        if (presenter == null) {
            throw new IllegalStateException(
                    "onAttach has not been called yet. Please move your call after Activity.onStart() has been called or if in a fragment it's recommend to do it after Fragment.onActivityCreated()");
        }
        return presenter;
    }

    @NonNull
    @Override
    public TutorialComponent2 get() {
        return requirePresenter();
    }

    private static final String TYPE_ARG = "TYPE_ARG";

    private TutorialComponent2 presenter;
}
