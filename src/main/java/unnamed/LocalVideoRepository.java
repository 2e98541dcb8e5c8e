/*
 * Serves local video content as RxJava streams: albums come from the media manager, and a timeline
 * groups the manager's favorite media by the year and month each was added. Album and timeline
 * streams are built lazily on first use and cached, so later subscribers reuse one result instead
 * of querying the manager again. loadTimelinePairs and loadTimelineMedia share the same cached
 * timeline. Album media is fetched fresh on each call, and artist albums throw
 * UnsupportedOperationException.
 */
package unnamed;

import rx.Observable;
import android.app.Application;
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

public class LocalVideoRepository implements ContentRepository {
    private final MediaManager contentManager;
    private final Application application;
    /**
     * Null until first requested; cache() makes each replay its first result to every later
     * subscriber.
     */
    private Observable<AlbumInfo> albums;
    private Observable<Map<TimelineInfo, List<MediaInfo>>> timelines;

    public LocalVideoRepository(MediaManager contentManager, AllConnectApplication app) {
        this.contentManager = contentManager;
        application = app;
    }

    @Override
    public MediaType2 getStatus() {
        return MediaType2.VIDEO;
    }

    @Override
    public Observable<AlbumInfo> loadAllAlbums() {
        if (albums == null) {
            albums = loadAlbums();
        }
        return albums;
    }

    @Override
    public Observable<AlbumInfo> loadArtistAlbums(ArtistInfo artist) {
        throw new UnsupportedOperationException("fetchArtistAlbums not supported in LocalVideo");
    }

    @Override
    public Observable<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs() {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // Flattens the cached map into one pair of timeline and media list per entry; since the
        // map is a HashMap, pairs come in no fixed order.
        return timelines
                .flatMap(data -> {
                    List<Pair<TimelineInfo, List<MediaInfo>>> items = new ArrayList<>();
                    for (Map.Entry<TimelineInfo, List<MediaInfo>> entry : data.entrySet()) {
                        items.add(new Pair<>(entry.getKey(), entry.getValue()));
                    }
                    return Observable.from(items);
                });
    }

    @Override
    public Observable<MediaInfo> loadTimelineMedia(TimelineInfo timelineInfo) {
        if (timelines == null) {
            timelines = loadTimelines();
        }
        // Emits each item of the list stored for the requested timeline, found by map key equality
        // against keys built from year and month.
        return timelines
                .map(data -> data.get(timelineInfo))
                .flatMap(items -> Observable.from(items));
    }

    @Override
    public Observable<MediaInfo> loadAlbumMedia(AlbumInfo albumInfo) {
        return contentManager.getAlbumMedia(albumInfo);
    }

    private Observable<AlbumInfo> loadAlbums() {
        return contentManager.getAlbumsByArtist().cache();
    }

    // groups the media by the year and month of their date
    @SuppressWarnings("unchecked")
    private Observable<Map<TimelineInfo, List<MediaInfo>>> loadTimelines() {
        return contentManager.getFavoriteMedia()
                .toList()
                .map(mediaItems -> {
                    Map<TimelineInfo, List<MediaInfo>> map = new HashMap<>();
                    // One Calendar is reused for all items; MONTH is zero-based, so an item added
                    // in March gets month 2.
                    Calendar calendar = Calendar.getInstance();
                    for (MediaInfo item : mediaItems) {
                        calendar.setTime(item.getDateAdded());
                        TimelineInfo key = new TimelineInfo(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH));
                        // The first item of a month creates its list and later items of that month
                        // append to it, keeping the order toList emitted.
                        if (map.containsKey(key)) {
                            map.get(key).add(item);
                        } else {
                            map.put(key, new ArrayList<MediaInfo>());
                            map.get(key).add(item);
                        }
                    }
                    return map;
                }).cache();
    }
}
