/*
 * A completion listener bound to one LocalVideoPlayerActivity. When the MediaPlayer finishes, it
 * passes the activity and the player to the activity's static handleCompletion. Only
 * ofLocalVideoPlayer creates instances, because the constructor is private.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class LocalVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LocalVideoPlayerActivity activity;

    private LocalVideoCompletionListener(LocalVideoPlayerActivity activity) {
        this.activity = activity;
    }

    public static MediaPlayer.OnCompletionListener ofLocalVideoPlayer(LocalVideoPlayerActivity activity) {
        return new LocalVideoCompletionListener(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LocalVideoPlayerActivity.handleCompletion(activity, mp);
    }
}
