package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base fragment that shows the loading view when loading and hides it on empty, failure or pause,
 * but only while the fragment is visible to the user.
 */
public abstract class BaseFragment extends Fragment implements MediaView {

    @Override
    public void onLoaded() {
        // Every callback here checks getUserVisibleHint, so a fragment the user cannot see leaves
        // its views untouched.
        if(getUserVisibleHint()) {
            LoadingIndicator.showLoadingView(getView());
        }
    }

    @Override
    public void onEmpty() {
        if(getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if(getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }

    @Override
    public void onPause() {
        // super.onPause must be called; Fragment throws otherwise.
        super.onPause();

        if (getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }

    public abstract boolean isViewReady();
}
