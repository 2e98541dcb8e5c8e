/*
 * Supplies songs from the media repository: all media sorted case-insensitively by title, and the
 * tracks of one album or one playlist. Album and playlist tracks are passed straight through from
 * the repository without sorting or caching here. The full list is fetched once, on the first
 * getAllMedia call.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

/**
 * Songs from local storage, sorted by title.
 */
public class LocalSongsProvider implements MediaSource {

  private final MediaManager repository;
  private Observable<List<MediaInfo>> cachedSongs;

  public LocalSongsProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public Observable<MediaInfo> getAllMedia() {
    if (cachedSongs == null) {
      cachedSongs = fetchSongs();
    }
    return cachedSongs.flatMap(mediaInfos -> Observable.from(mediaInfos));
  }

  @Override
  public Observable<MediaInfo> getAlbumMedia(final AlbumInfo album) {
    return repository.getAlbumTracks(album);
  }

  @Override
  public Observable<MediaInfo> getPlaylistMedia(final PlaylistInfo playlist) {
    return repository.getPlaylistMedia(playlist);
  }


  /**
   * Ignoring case puts "apple" before "Banana", while plain compareTo would put it after, because
   * uppercase letters sort first.
   */
  private Observable<List<MediaInfo>> fetchSongs() {
    return repository
        .getAllMedia()
        .toSortedList((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .cache();
  }
}
