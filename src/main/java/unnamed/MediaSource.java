/*
 * Supplies media as RxJava Observables: every item, the items of one album, or the items of one
 * playlist.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

public interface MediaSource {
    Observable<MediaInfo> getAllMedia();

    Observable<MediaInfo> getAlbumMedia(AlbumInfo album);

    Observable<MediaInfo> getPlaylistMedia(PlaylistInfo playlist);
}
