/*
 * A click listener holding one SettingsActivity that passes the activity, the dialog and the which
 * code to the static onPositiveClick. Only ofSettings can create it, since the constructor is
 * private.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrirex.allconnect.android.view.activities.SettingsActivity;

public final class SettingsPositiveListener implements DialogInterface.OnClickListener {
    private final SettingsActivity activity;

    private SettingsPositiveListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener ofSettings(SettingsActivity activity) {
        return new SettingsPositiveListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.onPositiveClick(activity, dialog, which);
    }
}
