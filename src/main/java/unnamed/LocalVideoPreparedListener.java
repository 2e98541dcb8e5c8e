/*
 * A prepared listener that holds one LocalVideoPlayerActivity. Once the MediaPlayer is ready, it
 * passes the activity and the player to the activity's static handlePrepared. The private
 * constructor leaves ofLocalVideoPlayer as the only way to create one.
 */
package unnamed;

import android.media.MediaPlayer;

import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

public final class LocalVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    private final LocalVideoPlayerActivity activity;

    private LocalVideoPreparedListener(LocalVideoPlayerActivity activity) {
        this.activity = activity;
    }

    public static MediaPlayer.OnPreparedListener ofLocalVideoPlayer(LocalVideoPlayerActivity activity) {
        return new LocalVideoPreparedListener(activity);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LocalVideoPlayerActivity.handlePrepared(activity, mp);
    }
}
