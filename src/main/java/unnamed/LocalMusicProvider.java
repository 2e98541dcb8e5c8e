/*
 * Supplies audio content from the media repository: all albums sorted case-insensitively by title,
 * the albums of one artist and the tracks of one album. The sorted list is built on the first
 * loadAllAlbums call, cached, and flattened into single albums for each subscriber. Both timeline
 * methods throw UnsupportedOperationException.
 */
package unnamed;

import rx.Observable;
import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Music albums from local storage, sorted by title.
 */
public class LocalMusicProvider implements ContentRepository {

  private final MediaManager repository;
  /**
   * This stays null until the first loadAllAlbums call. After that the same cached Observable is
   * reused, so later calls replay the list.
   */
  private Observable<List<AlbumInfo>> cachedAlbums;

  public LocalMusicProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public MediaType2 getStatus() {
    return MediaType2.AUDIO;
  }

  @Override
  public Observable<AlbumInfo> loadAllAlbums() {
    if (cachedAlbums == null) {
      cachedAlbums = fetchAlbums();
    }
    return cachedAlbums.flatMap(albumInfos -> Observable.from(albumInfos));
  }

  @Override
  public Observable<AlbumInfo> loadArtistAlbums(ArtistInfo parent) {
    return repository.getArtistAlbums(parent);
  }

  @Override
  public Observable<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs() {
    throw new UnsupportedOperationException("fetchTimelines not supported in LocalMusic");
  }

  @Override
  public Observable<MediaInfo> loadTimelineMedia(TimelineInfo timeline) {
    throw new UnsupportedOperationException("fetchTimelineContent not supported in LocalMusic");
  }

  @Override
  public Observable<MediaInfo> loadAlbumMedia(AlbumInfo parent) {
    return repository.getAlbumTracks(parent);
  }


  /**
   * toSortedList waits for the source to complete, then emits one list. An empty source gives an
   * empty list, so loadAllAlbums then emits no albums.
   */
  private Observable<List<AlbumInfo>> fetchAlbums() {
    return repository
        .getAllArtists()
        .toSortedList((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .cache();
  }
}
