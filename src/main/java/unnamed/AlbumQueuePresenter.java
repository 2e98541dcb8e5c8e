/*
 * Loads a stream of albums into a view and queues a chosen album's tracks on the presenter's
 * current device. A view is attached either for one artist or for all albums; start picks the
 * matching repository query from whether artistInfo is set, and stop clears it and cancels the
 * running load. Repository work is subscribed on the IO scheduler and delivered on the Android
 * main thread, so view callbacks run on the main thread, and each one is skipped when getView
 * returns null. Queueing first collects every track of the album, then hands them to the stream
 * manager one by one and reports the last stream token.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.Observer;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter that loads albums and queues them on the current device.
 */
public class AlbumQueuePresenter extends BaseViewPresenter<AlbumListener> {

    private final ContentRepository contentRepository;
    private final StreamManager streamManager;
    /**
     * Holds only the current album load; it is replaced on each load and cancelled in stop. The
     * queueAlbum subscription is not stored here.
     */
    private Subscription subscription = null;
    /**
     * Set by attachViewForArtist and cleared by stop; null means start loads all albums instead of
     * one artist's.
     */
    private ArtistInfo artistInfo;

    @Inject
    public AlbumQueuePresenter(final ContentRepository contentRepository, final DeviceHolder deviceHolder,
                               final StreamManager streamManager, final EventBus eventBus) {
        super(deviceHolder, eventBus);
        this.contentRepository = contentRepository;
        this.streamManager = streamManager;
    }

    /**
     * Stores the artist before delegating to attach so that start, whenever it runs, sees the
     * artist and chooses the artist query.
     */
    public void attachViewForArtist(final AlbumListener view, final ArtistInfo artistInfo, final String deviceId) {
        this.artistInfo = artistInfo;
        super.attach(view, deviceId);
    }

    @Override
    public void stop(final AlbumListener view) {
        // Clearing the artist here means a later start without a new artist loads all albums
        // rather than the previous artist's.
        artistInfo = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.stop(view);
    }

    @Override
    protected void start(final AlbumListener view) {
        super.start(view);
        if (artistInfo != null) {
            loadArtistAlbums();
        } else {
            loadAllAlbums();
        }
    }

    private void loadAllAlbums() {
        // The base class's resumed hook is called before the load starts and its paused hook in
        // onCompleted, so the two bracket each load; on failure onViewError is called instead of
        // the paused hook.
        onViewResumed(getView());

        // Cancelling the previous load keeps two result streams from adding albums to the same
        // view at once.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Each album is pushed to the view as it arrives rather than collected into a list first.
        subscription = contentRepository.loadAllAlbums()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<AlbumInfo>() {

                @Override
                public void onNext(final AlbumInfo element) {
                    onAlbum(element);
                }

                private void onAlbum(AlbumInfo album) {
                    showAlbum(album);
                }

                @Override
                public void onCompleted() {
                    onViewPaused(getView());
                }

                @Override
                public void onError(final Throwable e) {
                    onViewError(getView(), e);
                }
            });
    }

    private void loadArtistAlbums() {
        // Same flow as loadAllAlbums, but queries only the albums of the stored artistInfo.
        onViewResumed(getView());

        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = contentRepository.loadArtistAlbums(artistInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<AlbumInfo>() {

                @Override
                public void onNext(final AlbumInfo element) {
                    onAlbum(element);
                }

                private void onAlbum(AlbumInfo album) {
                    showAlbum(album);
                }

                @Override
                public void onCompleted() {
                    onViewPaused(getView());
                }

                @Override
                public void onError(final Throwable e) {
                    onViewError(getView(), e);
                }
            });
    }

    private void showAlbum(AlbumInfo album) {
        final AlbumListener view = getView();
        if (view != null) {
            view.onAlbumAdded(album);
        }
    }

    public void onAlbumClicked(final AlbumInfo album) {
        // Posts an analytics event whose label ends with the repository status name, then tells
        // the view to remove the clicked album.
        eventBus.post(new AnalyticsEvent("track_fragment_action", "action_navigate", "albumClicked()-" + this.contentRepository.getStatus().name()));
        final AlbumListener view = getView();
        if (view != null) {
            view.onAlbumRemoved(album);
        }
    }

    public void queueAlbum(final AlbumInfo album) {
        // Tracks are collected here in emission order and only sent to the stream manager once the
        // whole album has loaded.
        final List<MediaInfo> trackList = new ArrayList<>();
        contentRepository.loadAlbumMedia(album).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MediaInfo>() {
                @Override
                public void onNext(MediaInfo track) {
                    collectTrack(track);
                }

                private void collectTrack(final MediaInfo mediaInfo) {
                    trackList.add(mediaInfo);
                }

                @Override
                public void onCompleted() {
                    // Tracks are queued one call at a time in list order on the device from
                    // getDeviceId; token keeps the value returned for the last track. For example,
                    // three tracks make three queueMedia calls and the view gets onAlbumLoaded
                    // with count 3 and the third token. An empty album leaves token null, so
                    // nothing is shown and the paused hook is not called.
                    final String deviceId = getDeviceId();
                    StreamToken token = null;
                    try {
                        for (MediaInfo track : trackList) {
                            token = streamManager.queueMedia(deviceId, track);
                        }
                        if (token != null) {
                            showAlbumQueued(album, trackList.size(), token);
                            onViewPaused(getView());
                        }
                    } catch (AppException e) {
                        Logger.error(e, "Couldn't queue %s because device is disconnected", album.getTitle());
                        notifyDisconnected();
                    } catch (MessageException e) {
                        showQueueFailure(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    onViewError(getView(), e);
                }
            });
    }

    private void showQueueFailure(final MessageException error) {

        eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informQueueAlbumFailed()-" + this.contentRepository.getStatus().name() + "-" + error.toString()));
        final AlbumListener view = getView();
        if (view != null) {
            view.onError(error);
        }
    }
    private void showAlbumQueued(final AlbumInfo album, final int numTracks, final StreamToken streamToken) {
        eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informAlbumQueued()-" + this.contentRepository.getStatus().name()));
        final AlbumListener view = getView();
        if (view != null) {
            view.onAlbumLoaded(album, numTracks, streamToken);
        }
    }

    /**
     * Exposes the repository status, the same value whose name is appended to the analytics
     * labels.
     */
    public MediaType2 getSource() {
        return contentRepository.getStatus();
    }
}
