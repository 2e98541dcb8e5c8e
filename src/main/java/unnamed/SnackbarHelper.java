/*
 * Shows Snackbars in the activity's view with id coordinatorLayout. Each public method shows
 * nothing and returns null when the activity is null or has no such view; otherwise it returns the
 * snackbar it showed. The private make helpers build a short snackbar from a string resource or
 * text and attach a dismiss callback if one is given, and the show helpers then display it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

/**
 * Helper class for showing {@link Snackbar Snackbars}.
 */
public class SnackbarHelper {
    /**
     * Callers pass a non-null view, since makeSnackbarRes returns null for a null one.
     */
    private static Snackbar showSnackbarRes(View view, @StringRes int stringId) {
        Snackbar snackbar = makeSnackbarRes(view, stringId, Snackbar.LENGTH_SHORT, null);
        snackbar.show();

        return snackbar;
    }

    private static Snackbar showSnackbarMessage(View view, String message) {
        Snackbar snackbar = makeSnackbar(view, message, Snackbar.LENGTH_SHORT, null);
        snackbar.show();

        return snackbar;
    }

    /**
     * A null view returns null instead of a snackbar, and a null callback leaves the default
     * behaviour in place.
     */
    private static Snackbar makeSnackbarRes(View view, @StringRes int stringId, int duration, Snackbar.Callback callback) {
        if (view == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, stringId, duration);
        if (callback != null) {
            snackbar.setCallback(callback);
        }
        return snackbar;
    }

    private static Snackbar makeSnackbar(View view, String message, int duration, Snackbar.Callback callback) {
        if (view == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (callback != null) {
            snackbar.setCallback(callback);
        }
        return snackbar;
    }

    /**
     * Invokes callback after the snackbar is dismissed (either by timeout or by user).
     */
    public static Snackbar showSnackbarResWithCallback(Activity activity, @StringRes int stringId, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // The layout is non-null here, so the make helper returns a snackbar.
                Snackbar snackbar = makeSnackbarRes(coordinatorLayout, stringId, Snackbar.LENGTH_SHORT, callback);
                snackbar.show();

                return snackbar;
            }
        }
        return null;
    }

    /**
     * Invokes callback after the snackbar is dismissed (either by timeout or by user)
     */
    public static Snackbar showSnackbarWithCallback(Activity activity, String message, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                Snackbar snackbar = makeSnackbar(coordinatorLayout, message, Snackbar.LENGTH_SHORT, callback);
                snackbar.show();

                return snackbar;
            }
        }
        return null;
    }

    public static Snackbar showSnackbar(Activity activity, @StringRes int stringId) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                return showSnackbarRes(coordinatorLayout, stringId);
            }
        }
        return null;
    }

    public static Snackbar showSnackbarText(Activity activity, String message) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                return showSnackbarMessage(coordinatorLayout, message);
            }
        }
        return null;
    }

    /**
     * Once the short notice is dismissed, by timeout or by the user, the activity finishes, with
     * its exit transition where the platform supports one.
     */
    public static Snackbar showDisconnectedSnackbar(final Activity activity) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                Snackbar snackbar = makeSnackbarRes(coordinatorLayout, R.string.device_disconnected, Snackbar.LENGTH_SHORT, new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        ActivityCompat.finishAfterTransition(activity);
                    }
                });
                snackbar.show();

                return snackbar;
            }
        }
        return null;
    }

    /**
     * Shows snackbar with a cancel action and the given duration
     */
    public static Snackbar showActionSnackbar(Activity activity, String message, long length,
                                              View.OnClickListener onClickListener, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout =
                    ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // LENGTH_INDEFINITE is replaced right after by the given length in milliseconds,
                // cast to int, so values above Integer.MAX_VALUE are truncated. The action carries
                // the cancel label in red text, and the callback is attached as given.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
                snackbar
                        .setActionTextColor(Color.RED)
                        .setDuration((int) length)
                        .setAction(R.string.cancel, onClickListener)
                        .setCallback(callback);
                snackbar.show();

                return snackbar;
            }
        }
        return null;
    }

}
