/*
 * Supplies playlists from the media repository, sorted case-insensitively by title, plus the media
 * of one playlist. The sorted list is built and cached on the first getPlaylists call, then
 * flattened into single playlists for each subscriber.
 */
package unnamed;

import rx.Observable;
import android.support.v4.util.Pair;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

public class LocalPlaylistsProvider implements PlaylistSource {
  private final MediaManager repository;
  private Observable<List<PlaylistInfo>> cachedPlaylists;
  private Observable<Pair<PlaylistInfo, List<MediaInfo>>> cachedPlaylistSongs = null;

  public LocalPlaylistsProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public Observable<PlaylistInfo> getPlaylists() {
    if (cachedPlaylists == null) {
      cachedPlaylists = fetchPlaylists();
    }
    return cachedPlaylists.flatMap(list -> Observable.from(list));
  }

  @Override
  public Observable<MediaInfo> getPlaylistItems(PlaylistInfo playlist) {
    return repository.getPlaylistMedia(playlist);
  }


  /**
   * Each call builds a new cached Observable. It does not read or set cachedPlaylists, so only
   * getPlaylists reuses a list.
   */
  public Observable<List<PlaylistInfo>> fetchPlaylists() {
    return repository
        .getAllPlaylists()
        .toSortedList((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .cache();
  }
}
