/*
 * Searches songs, albums, artists and playlists for titles containing a query, ignoring case, and
 * streams each match to the view as an Option. Each match is also cached by id in a per-type map.
 * selectOption then turns a chosen Option back into its full object using the icon code its type
 * was given: 1 artist, 2 album, 3 playlist, 4 song. stop cancels a running search, and refresh
 * clears the caches.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Presenter that searches songs, albums, artists and playlists by title.
 */
public class SearchPresenter extends BaseSearchPresenter {
    private final MediaSource songSource;
    private final ContentRepository albumSource;
    private final ArtistSource artistSource;
    private final PlaylistSource playlistSource;
    /**
     * Synchronized because the maps are written from doOnNext on the io scheduler and read on the
     * main thread in selectOption. Entries from earlier queries remain until refresh runs.
     */
    private final Map<String, MediaInfo> mediaById = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, AlbumInfo> albumsById = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, ArtistInfo> artistsById = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, PlaylistInfo> playlistsById = Collections.synchronizedMap(new HashMap<>());
    /**
     * The running search; applyFilter replaces it and stop cancels it.
     */
    private Subscription searchSubscription = null;

    @Inject
    public SearchPresenter(MediaSource songSource, ContentRepository albumContentSource, ArtistSource artistSource,
                           PlaylistSource playlistSource,
                           DeviceHolder deviceHolder,
                           StreamManager deviceManager, EventBus eventBus) {
        super(deviceHolder, deviceManager, eventBus);
        this.songSource = songSource;
        this.albumSource = albumContentSource;
        this.artistSource = artistSource;
        this.playlistSource = playlistSource;
    }

    @Override
    public void onDetach(Object view) {
        stop((DetailsView) view);
    }

    @Override
    protected void refresh() {
        mediaById.clear();
        albumsById.clear();
        artistsById.clear();
        playlistsById.clear();
    }

    @Override
    public void stop(DetailsView view) {
        // The search is cancelled before the caches are cleared, so no late result refills them.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }

        resetView((DetailsView) getView());
        refresh();
        super.stop(view);
    }

    @Override
    public void selectOption(@NonNull Option option) {
        // The icon code set by the to*Result methods selects the cache. An unknown code or an id
        // missing from its cache does nothing.
        switch (option.getIconRes()) {
            case 1:
                ArtistInfo artistInfo = artistsById.get(option.getId());
                if (artistInfo != null) {
                    notifyArtist(artistInfo);
                }
                break;
            case 2:
                AlbumInfo albumInfo = albumsById.get(option.getId());
                if (albumInfo != null) {
                    notifyAlbum(albumInfo);
                }
                break;
            case 3:
                PlaylistInfo playlistInfo = playlistsById.get(option.getId());
                if (playlistInfo != null) {
                    notifyPlaylist(playlistInfo);
                }
                break;
            case 4:
                MediaInfo mediaInfo = mediaById.get(option.getId());
                if (mediaInfo != null) {
                    try {
                        // A chosen song starts streaming on the current device. If the device is
                        // disconnected, the failure is logged and the view is told.
                        deviceManager.startStream(getDeviceId(), mediaInfo);
                    } catch (AppException e) {
                        Logger.warn(e, "Couldn't stream %s because device is disconnected", mediaInfo.getTitle());
                        notifyDisconnected();
                    }
                }
                break;
            default:
                break;
        }
    }

    void notifyAlbum(@NonNull AlbumInfo albumInfo) {
        DetailsView view = (DetailsView) getView();

        if (view != null) {
            view.showAlbum(albumInfo);
        }
    }

    void notifyArtist(@NonNull ArtistInfo artistInfo) {
        DetailsView view = (DetailsView) getView();

        if (view != null) {
            view.showArtist(artistInfo);
        }
    }

    private void notifyPlaylist(@NonNull PlaylistInfo playlistInfo) {
        DetailsView view = (DetailsView) getView();

        if (view != null) {
            view.showPlaylist(playlistInfo);
        }
    }

    void notifyResult(@NonNull Option option) {
        DetailsView view = (DetailsView) getView();

        if (view != null) {
            view.onOptionSelected(option);
        }
    }

    private void forwardResult(Option option) {
        notifyResult(option);
    }

    @Override
    protected void applyFilter(final String query) {
        // Cancelling the previous search keeps results of an old query from reaching the view
        // after a new one starts.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        // Filter each source by title, cache the matches and merge them into one result stream
        searchSubscription = songSource.getAllMedia()
                .filter((MediaInfo mediaInfo) -> matchesMediaTitle(query, mediaInfo))
                .doOnNext((MediaInfo mediaInfo) -> cacheMedia(mediaInfo))
                .flatMap((MediaInfo mediaInfo) -> toMediaResult(mediaInfo))
                .mergeWith(albumSource.loadAllAlbums()
                        .filter((AlbumInfo albumInfo) -> matchesAlbumTitle(query, albumInfo))
                        .doOnNext((AlbumInfo albumInfo) -> cacheAlbum(albumInfo))
                        .flatMap((AlbumInfo albumInfo) -> toAlbumResult(albumInfo)))
                .mergeWith(artistSource.getArtists()
                        .filter((ArtistInfo artistInfo) -> matchesArtistTitle(query, artistInfo))
                        .doOnNext((ArtistInfo artistInfo) -> cacheArtist(artistInfo))
                        .flatMap((ArtistInfo artistInfo) -> toArtistResult(artistInfo)))
                .mergeWith(playlistSource.getPlaylists()
                        .filter((PlaylistInfo playlistInfo) -> matchesPlaylistTitle(query, playlistInfo))
                        .doOnNext((PlaylistInfo playlistInfo) -> cachePlaylist(playlistInfo))
                        .flatMap((PlaylistInfo playlistInfo) -> toPlaylistResult(playlistInfo)))
                .filter((Option option) -> matchesResultTitle(query, option))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Option option) -> forwardResult(option), (Throwable throwable) -> notifyError(throwable),
                        () -> refreshContent());
    }

    static Boolean matchesMediaTitle(String query, MediaInfo mediaInfo) {
        // Titles and the query are both lower-cased. For example, "Rock" and "rock" both match
        // "Rock Anthems".
        return mediaInfo.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    final void cacheMedia(@NonNull MediaInfo mediaInfo) {
        // Song ids are ints, stored as strings in the same form toMediaResult uses for the Option
        // id, so the selectOption lookup matches.
        MediaInfo oldMedia = mediaById.put(Integer.toString(mediaInfo.getId()), mediaInfo);
    }

    static Observable<Option> toMediaResult(@NonNull MediaInfo mediaInfo) {
        // The subtitle is the song's artist, taken from its audio media.
        return Observable.just(new Option(Integer.toString(mediaInfo.getId()), mediaInfo.getTitle(),
                mediaInfo.getAudioMedia().getArtist(), 4));
    }

    static Boolean matchesAlbumTitle(String query, AlbumInfo albumInfo) {
        return albumInfo.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    private void cacheAlbum(@NonNull AlbumInfo albumInfo) {
        // A duplicate id replaces the earlier entry.
        AlbumInfo oldInfo = albumsById.put(albumInfo.getId(), albumInfo);
    }

    static Observable<Option> toAlbumResult(@NonNull AlbumInfo albumInfo) {
        return Observable.just(new Option(albumInfo.getId(), albumInfo.getTitle(), albumInfo.getDescription(),
                2));
    }

    static Boolean matchesArtistTitle(String query, ArtistInfo artistInfo) {
        return artistInfo.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    private void cacheArtist(@NonNull ArtistInfo artistInfo) {
        ArtistInfo oldInfo = artistsById.put(artistInfo.getId(), artistInfo);
    }

    static Observable<Option> toArtistResult(@NonNull ArtistInfo artistInfo) {
        // The subtitle is the track count, so an artist with 12 tracks shows "12 songs".
        return Observable.just(new Option(artistInfo.getId(), artistInfo.getTitle(), artistInfo.getTrackCount() + " songs",
                1));
    }

    private static Boolean matchesPlaylistTitle(String query, PlaylistInfo playlistInfo) {
        return playlistInfo.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    private void cachePlaylist(@NonNull PlaylistInfo playlistInfo) {
        PlaylistInfo oldInfo = playlistsById.put(playlistInfo.getId(), playlistInfo);
    }

    private static Observable<Option> toPlaylistResult(@NonNull PlaylistInfo playlistInfo) {
        return Observable.just(new Option(playlistInfo.getId(), playlistInfo.getTitle(), playlistInfo.getSize() + " songs",
                3));
    }

    /**
     * Repeats the case-insensitive check on each merged Option's title, which is the same title
     * the source filter already tested.
     */
    static Boolean matchesResultTitle(String query, Option option) {
        return option.getTitle().toLowerCase().contains(query.toLowerCase());
    }

    void notifyError(Throwable throwable) {
        DetailsView view = (DetailsView) getView();
        // Errors from any source end the merged search and are passed to the base error handler,
        // even if the view is null.
        onViewError(view, throwable);
    }

    final void refreshContent() {
        DetailsView view = (DetailsView) getView();
        // Called once all four sources complete; the base class is then told the view is paused.
        onViewPaused(view);
    }
}
