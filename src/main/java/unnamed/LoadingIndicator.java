/*
 * Shows or hides the progress bar with id loading_animation, found either in a given view tree or
 * in an activity's layout. Each change sets the same visibility on the bar and on its parent, so
 * the container around it shows or hides with it. When no such bar exists, nothing changes.
 */
package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

/**
 * Helper class for the loading indicator
 */
public class LoadingIndicator {

    public static void showLoadingView(View mainView) {
        ProgressBar progressBar = ButterKnife.findById(mainView, R.id.loading_animation);
        showProgressBar(progressBar);
    }

    public static void showLoadingActivity(AppCompatActivity activity) {
        ProgressBar progressBar = ButterKnife.findById(activity, R.id.loading_animation);
        showProgressBar(progressBar);
    }

    public static void hide(View mainView) {
        ProgressBar progressBar = ButterKnife.findById(mainView, R.id.loading_animation);
        hideProgressBar(progressBar);
    }

    public static void hideLoadingActivity(AppCompatActivity activity) {
        ProgressBar progressBar = ButterKnife.findById(activity, R.id.loading_animation);
        hideProgressBar(progressBar);
    }

    private static void hideProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            // The parent must be a ViewGroup, and hiding it also hides any siblings of the bar.
            progressBar.setVisibility(View.GONE);
            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
        }
    }

    private static void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            ((ViewGroup) progressBar.getParent()).setVisibility(View.VISIBLE);
        }
    }
}
