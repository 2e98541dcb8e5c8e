/*
 * Supplies image content from the media repository: all albums, the media of one album, and recent
 * media grouped into year-and-month timelines. Albums and timelines are each fetched on first use
 * and cached, so later calls replay the same results. loadTimelinePairs and loadTimelineMedia
 * share one cached timeline map, and artist albums throw UnsupportedOperationException.
 */
package unnamed;

import rx.Observable;
import android.util.Pair;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo albums and timelines from local storage.
 */
public class LocalPhotosProvider implements ContentRepository {

  private final MediaManager repository;
  private final AllConnectApplication application;
  private Observable<Map<TimelineInfo, List<MediaInfo>>> cachedTimelines;
  private Observable<AlbumInfo> cachedAlbums;

  public LocalPhotosProvider(final MediaManager repository,
                             final AllConnectApplication application) {
    this.repository = repository;
    this.application = application;
  }

  @Override
  public MediaType2 getStatus() {
    return MediaType2.IMAGE;
  }

  @Override
  public Observable<AlbumInfo> loadAllAlbums() {
    if (cachedAlbums == null) {
      cachedAlbums = fetchAlbums();
    }
    return cachedAlbums;
  }

  @Override
  public Observable<AlbumInfo> loadArtistAlbums(ArtistInfo parent) {
    // Local Photos does not support Artists
    throw new UnsupportedOperationException("fetchArtistAlbums not supported in LocalPhotos");
  }

  @Override
  public Observable<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs() {
    if (cachedTimelines == null) {
      cachedTimelines = fetchTimelines();
    }
    // Each map entry becomes one Pair. HashMap iteration has no fixed order, so timelines arrive
    // unsorted.
    return cachedTimelines.flatMap(
        pairs -> {
          List<Pair<TimelineInfo, List<MediaInfo>>> ret = new ArrayList<>();
          for (Map.Entry<TimelineInfo, List<MediaInfo>> e : pairs.entrySet()) {
            ret.add(new Pair<>(e.getKey(), e.getValue()));
          }
          return Observable.from(ret);
        }
    );
  }

  @Override
  public Observable<MediaInfo> loadAlbumMedia(AlbumInfo parent) {
    return repository.getMediaInAlbum(parent);
  }

  @Override
  public Observable<MediaInfo> loadTimelineMedia(TimelineInfo parent) {
    if (cachedTimelines == null) {
      cachedTimelines = fetchTimelines();
    }
    // The lookup relies on TimelineInfo equals and hashCode. A timeline missing from the map gives
    // null to Observable.from, which ends in an error rather than an empty stream.
    return cachedTimelines
        .map(
            best -> best.get(parent)
        ).flatMap(set -> Observable.from(set));
  }


  /**
   * cache() lets later subscribers replay the albums without asking the repository again.
   */
  private Observable<AlbumInfo> fetchAlbums() {
    return repository.getAllAlbums()
        .cache()
        .asObservable();
  }


  private Observable<Map<TimelineInfo, List<MediaInfo>>> fetchTimelines() {
    return repository.getRecentMedia()
        .toList()
        .map(
            contents -> {
              // group the media by year and month of their date
              Map<TimelineInfo, List<MediaInfo>> ret = new HashMap<>();
              // One Calendar, in the default time zone, is reused for every media item.
              Calendar calendar = Calendar.getInstance();
              for (MediaInfo media : contents) {
                calendar.setTime(media.getDateAdded());
                // Calendar.MONTH is zero-based, so media from the third month of a year gets month
                // 2 in its key.
                final TimelineInfo key = new TimelineInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                // The first media of a month creates that month's list and later ones are
                // appended, so each list keeps the order of getRecentMedia.
                if (ret.containsKey(key)) {
                  ret.get(key).add(media);
                } else {
                  ret.put(key, new ArrayList<MediaInfo>());
                  ret.get(key).add(media);
                }
              }
              return ret;
            })
        .cache();
  }
}
