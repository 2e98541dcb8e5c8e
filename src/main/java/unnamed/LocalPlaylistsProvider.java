package unnamed;

import android.support.v4.util.Pair;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

/**
 * Playlists from local storage, sorted by title. The sorted list is cached on first use.
 */
public class LocalPlaylistsProvider implements PlaylistSource {
  private final MediaManager repository;
  private cbv<List<PlaylistInfo>> cachedPlaylists;
  private cbv<Pair<PlaylistInfo, List<MediaInfo>>> cachedPlaylistSongs = null;

  public LocalPlaylistsProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public cbv<PlaylistInfo> getPlaylists() {
    if (cachedPlaylists == null) {
      cachedPlaylists = fetchPlaylists();
    }
    return cachedPlaylists.b(list -> cbv.c(list));
  }

  @Override
  public cbv<MediaInfo> getPlaylistItems(PlaylistInfo playlist) {
    return repository.getPlaylistMedia(playlist);
  }


  /**
   * Public and uncached, so each call rebuilds the sorted list. Titles must be non-null for the
   * case-insensitive comparison.
   */
  public cbv<List<PlaylistInfo>> fetchPlaylists() {
    return repository
        .getAllPlaylists()
        .a((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .aaV();
  }
}
