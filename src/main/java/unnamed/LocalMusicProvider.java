package unnamed;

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
   * Built on the first loadAllAlbums call and reused afterwards. Nothing in this class resets it.
   */
  private cbv<List<AlbumInfo>> cachedAlbums;

  public LocalMusicProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public MediaType2 getStatus() {
    return MediaType2.AUDIO;
  }

  @Override
  public cbv<AlbumInfo> loadAllAlbums() {
    if (cachedAlbums == null) {
      cachedAlbums = fetchAlbums();
    }
    return cachedAlbums.b(albumInfos -> cbv.c(albumInfos));
  }

  @Override
  public cbv<AlbumInfo> loadArtistAlbums(ArtistInfo parent) {
    return repository.getArtistAlbums(parent);
  }

  /**
   * Timelines are not supported for music, so both timeline methods always throw.
   */
  @Override
  public cbv<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs() {
    throw new UnsupportedOperationException("fetchTimelines not supported in LocalMusic");
  }

  @Override
  public cbv<MediaInfo> loadTimelineMedia(TimelineInfo timeline) {
    throw new UnsupportedOperationException("fetchTimelineContent not supported in LocalMusic");
  }

  @Override
  public cbv<MediaInfo> loadAlbumMedia(AlbumInfo parent) {
    return repository.getAlbumTracks(parent);
  }


  /**
   * Sorts getAllArtists results by title, ignoring case: "abba" comes before "Beatles". A null
   * title throws NullPointerException in the comparator.
   */
  private cbv<List<AlbumInfo>> fetchAlbums() {
    return repository
        .getAllArtists()
        .a((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .aaV();
  }
}
