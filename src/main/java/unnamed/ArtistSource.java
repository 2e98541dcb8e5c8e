/*
 * Supplies artists, and the media for one artist, as RxJava Observable streams.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface ArtistSource {
    Observable<ArtistInfo> getArtists();

    Observable<MediaInfo> getMediaByArtist(ArtistInfo artist);
}
