/*
 * Loads every playlist together with a preview of up to four of its items and shows each pair in
 * the attached PlaylistView. start(PlaylistView) runs loadPlaylist, which flatMaps each playlist
 * from PlaylistSource through loadPlaylistMedia on the io scheduler and delivers the pairs on the
 * Android main thread. stop(PlaylistView) cancels that load through the stored subscription.
 * queuePlaylist sends a playlist's items to the current device one at a time and reports the
 * running count of queued items to the view.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Observable;
import rx.Subscription;
import de.greenrobot.event.EventBus;
import android.support.v4.util.Pair;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PlaylistPresenter extends BaseViewPresenter {

    private final PlaylistSource playlistRepo;

    private final StreamManager streamer;

    /**
     * Handle of the preview load, set by loadPlaylist and cleared by stop.
     */
    private Subscription playlistSubscription;

    /**
     * Each lifecycle entry point casts its argument to PlaylistView and funnels into
     * start(PlaylistView) or stop(PlaylistView), so other view types throw ClassCastException.
     */
    @Override
    public void onDetach(Object event) {
        stop((PlaylistView) event);
    }

    @Override
    protected void onAttach(Object event) {
        start((PlaylistView) event);
    }

    @Override
    public void stop(BaseView view) {
        stop((PlaylistView) view);
    }

    @Override
    public void stop(MediaView view) {
        stop((PlaylistView) view);
    }

    @Override
    protected void start(BaseView view) {
        start((PlaylistView) view);
    }

    @Override
    protected void start(MediaView view) {
        start((PlaylistView) view);
    }

    @Inject
    public PlaylistPresenter(PlaylistSource repo, DeviceHolder manager,
                             StreamManager service, EventBus eventBus) {
        super(manager, eventBus);
        this.playlistRepo = repo;
        this.streamer = service;
    }

    protected void start(PlaylistView view) {
        super.start(view);
        loadPlaylist();
    }

    public void stop(PlaylistView playlistView) {
        if (playlistSubscription != null) {
            playlistSubscription.unsubscribe();
            playlistSubscription = null;
        }
        super.stop(playlistView);
    }

    private void loadPlaylist() {
        // The view is told loading has begun; onCompleted answers with onViewPaused and onError
        // with onViewError.
        onViewResumed((MediaView) getView());
        // Kick off a background task to fetch the playlists with their first items
        playlistSubscription = playlistRepo.getPlaylists()
                .flatMap(PlaylistInfoMapper.forPresenter(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<PlaylistInfo, List<MediaInfo>>>() {
                    @Override
                    public void onCompleted() {
                        onViewPaused((MediaView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        onViewError((MediaView) getView(), e);
                    }

                    @Override
                    public void onNext(Pair<PlaylistInfo, List<MediaInfo>> pair) {
                        deliver(pair);
                    }

                    public void deliver(Pair<PlaylistInfo, List<MediaInfo>> file) {
                        PlaylistPresenter.this.deliverPlaylist(file);
                    }
                });
    }

     /**
      * zipWith pairs the single playlist with the one list that toList emits, so exactly one pair
      * comes out: a playlist of 10 items gives its first 4, one of 2 items gives both, and an
      * empty one gives an empty list.
      */
     final Observable<Pair<PlaylistInfo, List<MediaInfo>>> loadPlaylistMedia(
            PlaylistInfo playlist) {
        return Observable
                .just(playlist)
                .zipWith(playlistRepo
                        .getPlaylistItems(playlist)
                        .limit(4)
                        .toList(), PlaylistPairCombiner.getInstance());
    }

     /**
      * Static helper that the shared combiner can call without a presenter instance.
      */
     static Pair<PlaylistInfo, List<MediaInfo>> pairOf(PlaylistInfo file, List<MediaInfo> thumbnails) {
        return new Pair<>(file, thumbnails);
    }

    /**
     * Skipped when no view is attached.
     */
    private void deliverPlaylist(Pair<PlaylistInfo, List<MediaInfo>> file) {
        PlaylistView view = (PlaylistView) getView();
        if (view != null) {
            view.showPlaylistWithMedia(file);
        }
    }

    public void notifyPlaylist(PlaylistInfo item) {
        PlaylistView view = (PlaylistView) getView();
        if (view != null) {
            view.onPlaylistAdded(item);
        }
    }

    /**
     * The device id is read once at call time, so every item goes to that device; toList delivers
     * all items in a single onNext, and queuing runs on the main thread.
     */
    public void queuePlaylist(final PlaylistInfo playlist) {
        final String deviceId = getDeviceId();
        final List<MediaInfo> items = new ArrayList<>();
        playlistRepo.getPlaylistItems(playlist).toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MediaInfo>>() {
                    @Override
                    public void onCompleted() {
                        onViewPaused((MediaView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        onViewError((MediaView) getView(), e);
                    }

                    @Override
                    public void onNext(List<MediaInfo> mediaFiles) {
                        // items grows only for calls that return a token, so the count passed on
                        // is the number queued so far: with three items where the second returns
                        // null, informQueued gets 1 and then 2.
                        for (MediaInfo mediaFile : mediaFiles) {
                            try {
                                StreamToken token = streamer.queueMedia(deviceId, mediaFile);
                                if (token != null) {
                                    items.add(mediaFile);
                                    informQueued(playlist, items.size(), token);
                                }
                            } catch (AppException e) {
                                Logger.error(e, "Couldn't queue %s because device is disconnected", playlist.getTitle());
                                notifyDisconnected();
                            } catch (MessageException e) {
                                informQueueFailed(e);
                            }
                        }
                    }
                });
    }

    /**
     * The analytics label ends with the exception's toString, and the view receives the exception
     * itself.
     */
    private void informQueueFailed(MessageException e) {
        eventBus.post(new AnalyticsEvent("track_fragment_action",
                "action_queue", "informQueuePlaylistFailed()-" + e.toString()));
        PlaylistView view = (PlaylistView) getView();
        if (view != null) {
            view.onError(e);
        }
    }

    /**
     * pos is the 1-based count of items queued so far, not the item's index in the playlist.
     */
    private void informQueued(PlaylistInfo playlist, int pos, StreamToken token) {
        eventBus.post(new AnalyticsEvent("track_fragment_action", "action_queue", "informPlaylistQueued()"));
        PlaylistView view = (PlaylistView) getView();
        if (view != null) {
            view.onPlaylistLoaded(playlist, pos, token);
        }
    }
}
