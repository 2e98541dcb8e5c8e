/*
 * Hosts a prebuilt Dialog in a framework DialogFragment and forwards its cancel event to a
 * listener given at creation.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class PlatformDialogFragment extends DialogFragment {
    private Dialog mDialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static PlatformDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        PlatformDialogFragment dialogFragment = new PlatformDialogFragment();
        Dialog dialog2 = Preconditions2.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners already on the dialog are cleared, so cancellation reaches the caller only
        // through this fragment's onCancel.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        dialogFragment.mDialog = dialog2;
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mDialog is set only by newInstance and is not saved, so a fragment recreated by the
        // system has none; turning off showsDialog keeps it from trying to show null.
        if (this.mDialog == null) {
            setShowsDialog(false);
        }
        return this.mDialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
