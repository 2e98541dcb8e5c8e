/*
 * A click listener bound to one SettingsActivity that forwards the dialog and the which code to
 * the static onNeutralClick. The private constructor leaves ofSettings as the only way to build
 * it.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrirex.allconnect.android.view.activities.SettingsActivity;

public final class SettingsNeutralListener implements DialogInterface.OnClickListener {
    private final SettingsActivity activity;

    private SettingsNeutralListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener ofSettings(SettingsActivity activity) {
        return new SettingsNeutralListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsActivity.onNeutralClick(activity, dialog, which);
    }
}
