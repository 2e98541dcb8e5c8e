/*
 * A dismiss listener that keeps one SettingsActivity and routes each dialog dismissal to the
 * static onDialogDismiss, passing the activity and the dialog. Instances come only from
 * ofSettings, since the constructor is private.
 */
package unnamed;

import android.content.DialogInterface;

import com.selrirex.allconnect.android.view.activities.SettingsActivity;

public final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    private final SettingsActivity activity;

    private SettingsDismissListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener ofSettings(SettingsActivity activity) {
        return new SettingsDismissListener(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SettingsActivity.onDialogDismiss(activity, dialog);
    }
}
