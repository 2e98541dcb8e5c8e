package unnamed;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

/**
 * Songs from local storage, sorted by title.
 */
public class LocalSongsProvider implements MediaSource {

  private final MediaManager repository;
  /**
   * Built on the first getAllMedia call and reused afterwards.
   */
  private cbv<List<MediaInfo>> cachedSongs;

  public LocalSongsProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public cbv<MediaInfo> getAllMedia() {
    if (cachedSongs == null) {
      cachedSongs = fetchSongs();
    }
    return cachedSongs.b(mediaInfos -> cbv.c(mediaInfos));
  }

  @Override
  public cbv<MediaInfo> getAlbumMedia(final AlbumInfo album) {
    return repository.getAlbumTracks(album);
  }

  @Override
  public cbv<MediaInfo> getPlaylistMedia(final PlaylistInfo playlist) {
    return repository.getPlaylistMedia(playlist);
  }


  /**
   * Sorts all media by title, ignoring case: "apple" comes before "Banana". A null title throws
   * NullPointerException.
   */
  private cbv<List<MediaInfo>> fetchSongs() {
    return repository
        .getAllMedia()
        .a((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .aaV();
  }
}
