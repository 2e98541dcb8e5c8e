/*
 * Extends MediaView for playlists: one call shows a playlist paired with its media list, others
 * report a loaded playlist with position and StreamToken, an added playlist, and errors.
 */
package unnamed;

import android.support.v4.util.Pair;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

public interface PlaylistView extends MediaView {

    void showPlaylistWithMedia(Pair<PlaylistInfo, List<MediaInfo>> playlist);

    void onPlaylistLoaded(PlaylistInfo playlist, int position, StreamToken token);

    void onPlaylistAdded(PlaylistInfo playlist);

    void onError(MessageException cause);
}
