/*
 * Asks whether a shared media item should be played now or added to the queue. newInstance stores
 * the MediaInfo as a Parcelable in the arguments, and onAttach reads it back and takes the host
 * activity as the Listener. Each button dismisses the dialog and passes the item to the matching
 * listener method. Tapping outside closes the dialog without calling the listener.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class PlayOrQueueDialog extends DialogFragment {

    private Listener listener;
    private MediaInfo mediaInfo;

    public interface Listener {
        void onPlayRequested(MediaInfo mediaInfo);

        void onQueueRequested(MediaInfo mediaInfo);
    }

    @OnClick(R.id.play_shared_media)
    void onPlayClicked() {
        dismiss();
        listener.onPlayRequested(mediaInfo);
    }

    @OnClick(R.id.queue_shared_media)
    void onQueueClicked() {
        dismiss();
        listener.onQueueRequested(mediaInfo);
    }

    public static PlayOrQueueDialog newInstance(MediaInfo mediaInfo) {
        Bundle args = new Bundle();
        args.putParcelable("MEDIA_INFO_ARG", mediaInfo);
        PlayOrQueueDialog dialog = new PlayOrQueueDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Listener, or this cast throws ClassCastException.
        // Without arguments, mediaInfo stays null and is passed on as null.
        listener = (Listener) activity;
        Bundle args = getArguments();
        if (args != null) {
            mediaInfo = args.getParcelable("MEDIA_INFO_ARG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // Window features must be requested before the dialog gets its content, which
        // DialogFragment adds after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play_or_queue, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

}
