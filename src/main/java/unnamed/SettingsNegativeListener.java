/*
 * A dialog click listener for one SettingsActivity that sends the dialog and the which button code
 * to the activity's static onNegativeClick. ofSettings is the only factory, because the
 * constructor is private.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrirex.allconnect.android.view.activities.SettingsActivity;

public final class SettingsNegativeListener implements DialogInterface.OnClickListener {
    private final SettingsActivity activity;

    private SettingsNegativeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener ofSettings(SettingsActivity activity) {
        return new SettingsNegativeListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.onNegativeClick(activity, dialog, which);
    }
}
