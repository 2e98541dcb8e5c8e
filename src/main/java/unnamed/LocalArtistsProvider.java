/*
 * Supplies artists from the media repository as single ArtistInfo items, sorted case-insensitively
 * by title, plus the media of one artist. getArtists builds the sorted, cached list on its first
 * call and flattens it back into single items on every call.
 */
package unnamed;

import rx.Observable;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

/**
 * Artists from local storage, sorted by title.
 */
public class LocalArtistsProvider implements ArtistSource {

  private final MediaManager repository;
  private Observable<List<ArtistInfo>> cachedArtists;

  public LocalArtistsProvider(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public Observable<ArtistInfo> getArtists() {
    if (cachedArtists == null) {
      cachedArtists = fetchArtists();
    }
    return cachedArtists.flatMap(artistsInfoList -> Observable.from(artistsInfoList));
  }

  @Override
  public Observable<MediaInfo> getMediaByArtist(ArtistInfo artist) {
    return repository.getArtistMedia(artist);
  }


  /**
   * toSortedList collects every artist before it emits one list, and cache() replays that list to
   * later subscribers without asking the repository again.
   */
  public Observable<List<ArtistInfo>> fetchArtists() {
    return repository
        .getAllArtistsList()
        .toSortedList((lhs, rhs) -> lhs.getTitle()
            .compareToIgnoreCase(rhs.getTitle()))
        .cache();
  }
}
