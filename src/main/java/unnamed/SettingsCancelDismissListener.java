/*
 * A dismiss listener that captures one SettingsActivity and forwards each dismissal, with its
 * DialogInterface, to the activity's static onCancelDismiss. The private constructor makes
 * ofSettings the only factory, and it returns the plain OnDismissListener type.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrirex.allconnect.android.view.activities.SettingsActivity;

public final class SettingsCancelDismissListener implements DialogInterface.OnDismissListener {
    private final SettingsActivity activity;

    private SettingsCancelDismissListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener ofSettings(SettingsActivity activity) {
        return new SettingsCancelDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SettingsActivity.onCancelDismiss(activity, dialog);
    }
}
