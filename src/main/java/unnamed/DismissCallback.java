/*
 * Lets an Rx no-argument callback close the disconnect dialog: the dialog is fixed at create time,
 * and each call() invokes the static dismissDialog on it.
 */
package unnamed;

import rx.functions.Action0;
import com.selrirex.allconnect.android.view.dialogs.DisconnectingDialog;

/**
 * Calls DisconnectingDialog.dismissDialog for the held dialog.
 */
public final class DismissCallback implements Action0 {
    private final DisconnectingDialog dialog;

    private DismissCallback(final DisconnectingDialog dialog) {
        this.dialog = dialog;
    }

    public static Action0 create(final DisconnectingDialog dialog) {
        return new DismissCallback(dialog);
    }

    @Override public void call() {
        DisconnectingDialog.dismissDialog(dialog);
    }
}
