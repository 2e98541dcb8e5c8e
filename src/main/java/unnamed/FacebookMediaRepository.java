/*
 * Loads Facebook photos or videos through MediaManager for one media type and exposes them as
 * albums and as month-based timelines. Album and timeline streams are built lazily on first
 * request and held with cache(), so each underlying fetch runs once and later subscribers share
 * the result. Timelines come from grouping items by the year and month they were added. Any type
 * other than IMAGE or VIDEO yields null from every loader.
 */
package unnamed;

import rx.Observable;
import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookMediaRepository implements ContentRepository {
    private final MediaType2 mediaType;
    private final MediaManager browserFactory;

    /**
     * Held across calls; it stays null for unsupported types, so those calls retry and return null
     * each time.
     */
    private Observable<AlbumInfo> albumCache;
    private Observable<Map<TimelineInfo, List<MediaInfo>>> timelineCache;

    /**
     * Sets the auth token on the shared MediaManager as a side effect of construction.
     */
    public FacebookMediaRepository(MediaManager browserFactory, String authToken, MediaType2 type) {
        this.browserFactory = browserFactory;
        this.browserFactory.setFacebookToken(authToken);
        mediaType = type;
    }

    @Override
    public MediaType2 getStatus() {
        return mediaType;
    }

    @Override
    public Observable<AlbumInfo> loadAllAlbums() {
        if (albumCache == null) {
            albumCache = loadAlbums();
        }
        return albumCache == null ? null : albumCache;
    }

    @Override
    public Observable<AlbumInfo> loadArtistAlbums(ArtistInfo info) {
        // Artist albums are not available from this source; always null.
        return null;
    }

    @Override
    public Observable<Pair<TimelineInfo, List<MediaInfo>>> loadTimelinePairs() {
        if (timelineCache == null) {
            timelineCache = loadTimelines();
        }
        // Shares timelineCache with loadTimelineMedia. Each map becomes a stream of (month, items)
        // pairs in HashMap iteration order, which is unspecified.
        return timelineCache == null ? null : timelineCache.flatMap(FacebookMediaRepository::toAlbumList);
    }

    static Observable<Pair<TimelineInfo, List<MediaInfo>>> toAlbumList(Map<TimelineInfo, List<MediaInfo>> map) {
        List<Pair<TimelineInfo, List<MediaInfo>>> albumList = new ArrayList<>();
        for (Map.Entry<TimelineInfo, List<MediaInfo>> entry : map.entrySet()) {
            albumList.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return Observable.from(albumList);
    }

    @Override
    public Observable<MediaInfo> loadTimelineMedia(TimelineInfo info) {
        if (timelineCache == null) {
            timelineCache = loadTimelines();
        }
        // Returns null for an unsupported type, for which loadTimelines() returns null.
        return timelineCache == null ? null : timelineCache.map(map -> getTimelineEntries(info, map)).flatMap(FacebookMediaRepository::toMediaObservable);
    }

    /**
     * Looks the month up by TimelineInfo equality, so the key must match one built in
     * groupByMonth.
     */
    static List<MediaInfo> getTimelineEntries(TimelineInfo timeline, Map<TimelineInfo, List<MediaInfo>> map) {
        return map.get(timeline);
    }

    static Observable<MediaInfo> toMediaObservable(List<MediaInfo> list) {
        return Observable.from(list);
    }

    @Override
    public Observable<MediaInfo> loadAlbumMedia(AlbumInfo info) {
        Observable<MediaInfo> observable = null;
        // Videos are not split into albums, so for VIDEO the album argument is ignored and every
        // video is returned; results here are not cached.
        if (MediaType2.IMAGE == mediaType) {
            observable = browserFactory.getFacebookAlbumMedia(info, true);
        } else if (MediaType2.VIDEO == mediaType) {
            observable = browserFactory.getFacebookVideos(true);
        }
        return observable == null ? null : observable;
    }

    private Observable<AlbumInfo> loadAlbums() {
        if (MediaType2.IMAGE == mediaType) {
            return browserFactory.getFacebookAlbums(true, true).cache();
        } else if (MediaType2.VIDEO == mediaType) {
            // All videos are gathered into one synthetic album; for example, 12 videos give a
            // single album titled Videos with a count of 12.
            return browserFactory.getFacebookVideos(true)
                    .toList().map(FacebookMediaRepository::buildVideoAlbum).cache();
        }
        return null;
    }

    static AlbumInfo buildVideoAlbum(List<MediaInfo> videos) {
        return (AlbumInfo) new AlbumInfo.AlbumInfoBuilder("", "Videos", SourceType.FACEBOOK, videos.size()).build();
    }

    public Observable<Map<TimelineInfo, List<MediaInfo>>> loadTimelines() {
        if (MediaType2.IMAGE == mediaType) {
            return browserFactory.getFacebookPhotos(true)
                    .toList().map(this::groupByTimeline).cache();

        } else if (MediaType2.VIDEO == mediaType) {
            return browserFactory.getFacebookVideos(true)
                    .toList().map(this::groupByTimelineCopy).cache();
        }
        return null;
    }

    final Map<TimelineInfo, List<MediaInfo>> groupByTimeline(List<MediaInfo> images) {
        return groupByMonth(images);
    }

    final Map<TimelineInfo, List<MediaInfo>> groupByTimelineCopy(List<MediaInfo> images) {
        return groupByMonth(images);
    }

    /**
     * Grouping depends on the equals and hashCode of TimelineInfo to merge items of the same
     * month. Calendar.MONTH is zero-based, so January is 0 and December is 11. The Calendar's
     * default time zone decides which month an item falls in.
     */
    private Map<TimelineInfo, List<MediaInfo>> groupByMonth(List<MediaInfo> images) {
        Map<TimelineInfo, List<MediaInfo>> map = new HashMap<>();
        // One Calendar is reused for all items, because setTime overwrites its state on each
        // iteration.
        Calendar cal = Calendar.getInstance();
        for (MediaInfo image : images) {
            cal.setTime(image.getDateAdded());
            TimelineInfo timeline = new TimelineInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

            if (map.containsKey(timeline)) {
                map.get(timeline).add(image);
            } else {
                List<MediaInfo> list = new ArrayList<>();
                map.put(timeline, list);
                map.get(timeline).add(image);
            }
        }
        return map;
    }
}
