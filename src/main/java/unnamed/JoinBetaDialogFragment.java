package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.chromecast.allconnect.casttv.R;

/**
 * This class is responsible for showing the user this dialog and handling the different cases; joining the
 * beta program or rejecting/cancelling.
 */
public class JoinBetaDialogFragment extends DialogFragment {


    /**
     * Builds the dialog.
     *
     * @param savedInstanceState saved state, unused
     * @return the alertdialog for when the user want to join the beta program.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("JoinBetaDialog", "onCreateDialog()");
        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Set dialog message
        dialogBuilder.setMessage(R.string.join_beta_message);
        // "Join" button
        dialogBuilder.setPositiveButton(R.string.join, new DialogInterface.OnClickListener() {
            // Tapping Join opens the community page; AlertDialog button clicks also dismiss the
            // dialog by default.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // open community page
                openCommunityUrl();
            }
        });
        // "Cancel" button
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the fragment so the fragment and its dialog go away together.
                dismiss();
            }
        });
        // return alert dialog
        return dialogBuilder.create();
    }

    /**
     * Opens the community URL through an app chooser.
     */
    private void openCommunityUrl() {
        // The chooser asks the user which app opens the page. It appears even when a default
        // handler is set.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The address comes from a string resource, so it can change without code changes.
        intent.setData(Uri.parse(getString(R.string.community_url)));
        // Show chooser
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.chooser_title)));
    }

}
