// Stand-in for the vendor cast framework's tracks chooser dialog: lists the media's text tracks
// (and "off") and sets the chosen one active on the current cast session.
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ralnedex.android.gms.cast.MediaInfo;
import com.ralnedex.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;

public class TracksChooserDialog extends DialogFragment {
    private final List<MediaTrack> textTracks = new ArrayList<>();
    private long[] activeTrackIds;

    /** Null when the media has no text track. */
    public static TracksChooserDialog newInstance(MediaInfo mediaInfo, long[] activeTrackIds) {
        if (mediaInfo == null || mediaInfo.ft() == null) {
            return null;
        }
        TracksChooserDialog dialog = new TracksChooserDialog();
        for (MediaTrack track : mediaInfo.ft()) {
            // Only text tracks (type 1) are kept, so media with only audio tracks gives no dialog;
            // the Cast framework's tracks chooser also lists audio tracks.
            if (track.getType() == 1) {
                dialog.textTracks.add(track);
            }
        }
        if (dialog.textTracks.isEmpty()) {
            return null;
        }
        dialog.activeTrackIds = activeTrackIds;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = new String[textTracks.size() + 1];
        int checked = 0;
        names[0] = "Off";
        for (int i = 0; i < textTracks.size(); i++) {
            MediaTrack track = textTracks.get(i);
            names[i + 1] = track.getName() != null ? track.getName() : track.getLanguage() != null ? track.getLanguage() : "Track " + track.getId();
            if (activeTrackIds != null) {
                for (long id : activeTrackIds) {
                    if (id == track.getId()) {
                        checked = i + 1;
                    }
                }
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    CastSession session = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
                    if (session != null && session.getMediaController() != null) {
                        session.getMediaController().setActiveTrackIds(which == 0 ? new long[0] : new long[]{textTracks.get(which - 1).getId()});
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
