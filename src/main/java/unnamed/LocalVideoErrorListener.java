/*
 * An error listener tied to one LocalVideoPlayerActivity. It forwards the player and the what and
 * extra codes to the static handleError and returns that method's boolean unchanged. MediaPlayer
 * reads the result as whether the error was handled.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class LocalVideoErrorListener implements MediaPlayer.OnErrorListener {
    private final LocalVideoPlayerActivity activity;

    private LocalVideoErrorListener(LocalVideoPlayerActivity activity) {
        this.activity = activity;
    }

    public static MediaPlayer.OnErrorListener ofLocalVideoPlayer(LocalVideoPlayerActivity activity) {
        return new LocalVideoErrorListener(activity);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return LocalVideoPlayerActivity.handleError(activity, mp, what, extra);
    }
}
