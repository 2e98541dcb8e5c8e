/*
 * Extends MediaView for a player: it learns when the player is ready or playback toggles for a
 * StreamToken, when media loads or progresses, and of errors.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface PlayerView extends MediaView {

    void onPlayerReady(int x, StreamToken token);

    void onPlaybackChanged(StreamToken token, boolean play);

    void onMediaLoaded(MediaInfo mediaInfo, StreamToken streamToken);

    void onMediaProgress(MediaInfo mediaInfo, int progress);

    void onError(MessageException error);
}
