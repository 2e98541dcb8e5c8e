/*
 * Declares content queries as rx Observables for timelines, albums and artists, plus a pairing of
 * timelines with media lists; only getStatus answers synchronously with a plain value.
 */
package unnamed;

import rx.Observable;
import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface ContentRepository
{
  Observable<MediaInfo> loadTimelineMedia(TimelineInfo timeline);

  Observable<MediaInfo> loadAlbumMedia(AlbumInfo album);

  Observable<AlbumInfo> loadArtistAlbums(ArtistInfo artist);

  MediaType2 getStatus();

  Observable<AlbumInfo> loadAllAlbums();

  Observable<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs();
}
