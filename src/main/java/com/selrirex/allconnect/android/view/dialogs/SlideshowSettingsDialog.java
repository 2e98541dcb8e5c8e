/*
 * Lets the user pick a slideshow interval with a seek bar and returns it in milliseconds to the
 * fragment that opened the dialog. onCreateDialog inflates the layout, binds the views and wraps
 * them in an AlertDialog, keeping the seconds label in step with the seek bar. The start button
 * packs the chosen interval into an Intent and delivers it through the target fragment's
 * onActivityResult.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;

public class SlideshowSettingsDialog extends DialogFragment {

    @InjectView(R.id.speed_selector)
    SeekBar intervalSelector;
    @InjectView(R.id.seconds_textview)
    TextView secondsTextView;

    @OnClick(R.id.start_slideshow)
    void onStartClicked() {
        // Skips the click once the dialog is detached, because getResources needs an attached
        // fragment.
        if (getActivity() != null) {
            // The interval in ms that the label shows: with a minimum of 2 and progress 3 the
            // label reads 5 and 5000 is sent. The opener must set a target fragment, which
            // receives the result directly.
            int selectedInterval = (getResources().getInteger(R.integer.min_slideshow_interval)
                    + intervalSelector.getProgress()) * 1000;
            Intent result = new Intent();
            result.putExtra("SLIDESHOW_INTERVAL", selectedInterval);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            dismiss();
        }
    }


    public static Fragment newInstance() {
        return new SlideshowSettingsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog.setView supplies the container. The views
        // are bound here because this dialog's layout is built in onCreateDialog rather than in
        // onCreateView.
        View v = inflater.inflate(R.layout.dialog_slideshow_settings, null);
        final int minInterval = getResources().getInteger(R.integer.min_slideshow_interval);

        ButterKnife.inject(this, v);
        builder.setView(v);



        // The label starts at the minimum, and each progress change shows minimum plus progress,
        // so with a minimum of 2, progress 4 reads 6 seconds.
        secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval));

        intervalSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return builder.create();
    }
}
