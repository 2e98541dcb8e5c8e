/*
 * Supplies playlists, and the media items of a given playlist, as RxJava Observable streams.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public interface PlaylistSource {
    Observable<PlaylistInfo> getPlaylists();

    Observable<MediaInfo> getPlaylistItems(PlaylistInfo playlist);
}
