/*
 * Loads the photos of an album or a timeline on a background thread and hands each one to the
 * attached StreamView on the Android main thread. playAlbum and playTimeline store the source and
 * then attach the view, and start(StreamView) runs loadMedia, which reads that stored source.
 * stop(StreamView) clears both sources and cancels the running load, so each attach must set its
 * source again. playPhotos and slideshowPhotos queue a chosen photo list on the current device and
 * pass the resulting StreamToken back to the view.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscription;
import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

public class AlbumPhotoPresenter extends BaseViewPresenter {

    private final ContentRepository albumLoader;
    private final StreamManager streamer;
    private TimelineInfo timeline;
    private AlbumInfo album;
    /**
     * Handle of the running load; it is null when nothing is loading or after stop has cancelled
     * it.
     */
    private Subscription subscription;

    /**
     * Each lifecycle entry point casts its argument to StreamView and funnels into
     * start(StreamView) or stop(StreamView), so any other view type throws ClassCastException.
     */
    @Override
    public void onDetach(Object event) {
        stop((StreamView) event);
    }

    @Override
    protected void onAttach(Object event) {
        start((StreamView) event);
    }

    @Override
    public void stop(BaseView view) {
        stop((StreamView) view);
    }

    @Override
    public void stop(MediaView view) {
        stop((StreamView) view);
    }

    @Override
    protected void start(BaseView view) {
        start((StreamView) view);
    }

    @Override
    protected void start(MediaView view) {
        start((StreamView) view);
    }

    @Inject
    public AlbumPhotoPresenter(ContentRepository loader,
                               DeviceHolder deviceManager, StreamManager service,
                               EventBus eventBus) {
        super(deviceManager, eventBus);
        this.albumLoader = loader;
        this.streamer = service;
    }

    /**
     * Sets only the album; a timeline stored by an earlier call stays set, but loadMedia checks
     * album first, so the album is loaded until stop clears both.
     */
    public void playAlbum(StreamView view, AlbumInfo albumInfo, String label) {
        this.album = albumInfo;
        super.attach(view, label);
    }

    public void playTimeline(StreamView view, TimelineInfo info, String label) {
        this.timeline = info;
        super.attach(view, label);
    }

    /**
     * Attaches the view with neither album nor timeline set.
     */
    public void playAllPhotos(StreamView view, String label) {
        super.attach(view, label);
    }

    /**
     * Media is reloaded on every start, from whichever source was stored before the view was
     * attached.
     */
    protected void start(StreamView view) {
        super.start(view);
        loadMedia();
    }

    /**
     * Clearing both sources means a later attach without playAlbum or playTimeline loads nothing,
     * and unsubscribing stops further photos from reaching this view.
     */
    public void stop(StreamView view) {
        album = null;
        timeline = null;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.stop(view);
    }

    private void loadMedia() {
        // The view is told loading has begun before subscribing; onCompleted ends this with
        // onViewPaused and onError ends it with onViewError.
        onViewResumed((MediaView) getView());
        // Kick off a background task to fetch the list of photos
        Observer<MediaInfo> subscriber = new Observer<MediaInfo>() {
            @Override
            public void onCompleted() {
                onViewPaused((MediaView) getView());
            }

            @Override
            public void onError(Throwable e) {
                onViewError((MediaView) getView(), e);
            }

            @Override
            public void onNext(MediaInfo image) {
                deliverPhoto(image);
            }

            public void deliverPhoto(MediaInfo item) {
                AlbumPhotoPresenter.this.notifyPhotoReady(item);
            }
        };
        // With neither source set, no load is started and the loading view is hidden again.
        if (album != null) {
            // The query runs on the RxJava io scheduler and the observer runs on the Android main
            // thread, so view calls happen only on the UI thread.
            subscription = albumLoader.loadAlbumMedia(album)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else if (timeline != null) {
            subscription = albumLoader.loadTimelineMedia(timeline)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            subscriber.onCompleted();
        }
    }

    /**
     * Facebook-sourced photos have their title replaced with a fixed string on the MediaInfo
     * itself before display, and nothing is shown when no view is attached.
     */
    private void notifyPhotoReady(MediaInfo photo) {
        StreamView view = (StreamView) getView();
        if (view != null) {
            if (photo.getSourceType() == SourceType.FACEBOOK) {
                photo.setTitle("Facebook_Photo");
            }
            view.showMediaDetails(photo);
        }
    }

    /**
     * Posts an analytics event, then starts the device queue at the clicked index and gives the
     * returned token to the view; if the device is disconnected the view is notified, and if
     * startQueueAt rejects the index the view is re-attached and the photo list is loaded again.
     */
    public void playPhotos(List<MediaInfo> thumbnails, int position) {
        StreamView view = (StreamView) getView();
        try {
            eventBus.post(new AnalyticsEvent("track_fragment_action", "action_play", "onPhotoClicked()"));
            StreamToken token = streamer.startQueueAt(getDeviceId(), thumbnails, position);
            if (view != null) {
                view.onStreamReady(token);
            }
        } catch (AppException e) {
            Logger.error(e, "Couldn't stream %s because device is disconnected", thumbnails.get(position));
            notifyDisconnected();
        } catch (IllegalArgumentException e) {
            Logger.error(e, "Couldn't stream because position index %d is incorrect", position);
            onViewAttached(view);
            loadMedia();
        }
    }

    /**
     * Unlike playPhotos, the queue always starts at index 0 and the interval is passed on to the
     * view with the token; the analytics event is posted before the attempt, and failures are only
     * logged at warn level before the same recovery as playPhotos.
     */
    public void slideshowPhotos(List<MediaInfo> thumbnails, int interval) {
        eventBus.post(new AnalyticsEvent("track_fragment_action", "action_play", "startSlideShowClicked()"));
        StreamView view = (StreamView) getView();
        try {
            StreamToken token = streamer.startQueueAt(getDeviceId(), thumbnails, 0);
            if (view != null) {
                view.onStreamProgress(token, interval);
            }
        } catch (AppException e) {
            Logger.warn(e.toString());
            notifyDisconnected();
        } catch (IllegalArgumentException e) {
            Logger.warn(e.toString());
            onViewAttached(view);
            loadMedia();
        }
    }
}
