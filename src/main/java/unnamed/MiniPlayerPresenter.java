/*
 * Drives a compact player view for one stream, identified by a StreamToken, using two event buses.
 * The shared bus carries device removal and token updates, and the stream's own media bus carries
 * PlaybackStatus and PlaybackQueue. bind stores the token before attaching. start registers on
 * both buses, and stop unregisters, clears the token and bus, then detaches. Controls post command
 * events onto the media bus, with slideshow handling for image streams and play/pause for other
 * streams. Most controls also log an analytics event on the shared bus, tagged with the device id.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.support.annotation.NonNull;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

public class MiniPlayerPresenter extends BasePresenter {

    private final EventBus eventBus;
    private final StreamManager playbackController;
    /**
     * Per-stream bus looked up from the StreamManager by streamToken; it is null when no
     * controller exists, after device removal or after stop.
     */
    private EventBus mediaEventBus;
    private StreamToken streamToken;
    /**
     * Set on start so the first PlaybackQueue that has a current item updates the view whatever
     * its change flag; cleared by that event or by stop.
     */
    private boolean awaitingInitialState = false;

    @Inject
    public MiniPlayerPresenter(EventBus eventBus, StreamManager playbackController) {
        this.eventBus = eventBus;
        this.playbackController = playbackController;
    }

    @Override
    protected void onAttach(Object view) {
        start((StreamController) view);
    }

    @Override
    public void onDetach(Object view) {
        stop((StreamController) view);
    }

    public void bind(StreamController view, @NonNull StreamToken streamToken, String originId) {
        // The token is set first because registerMediaEventBus, called from start, looks up the
        // media bus by it.
        this.streamToken = streamToken;
        super.attach(view, originId);
    }

    protected void start(StreamController view) {
        super.onAttach(view);

        awaitingInitialState = true;

        // Registering an already-registered subscriber makes EventBus throw, so a repeated start
        // is guarded.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        registerMediaEventBus();
    }

    public void onEvent(DeviceRemovedEvent event) {
        // Only removal of this presenter's own stream matters: the media bus is dropped so no
        // further status arrives, and the view is told the stream ended. This handler runs on the
        // posting thread.
        if (event.getStreamToken().equals(streamToken)) {
            if (mediaEventBus != null) {
                mediaEventBus.unregister(this);
                mediaEventBus = null;
            }

            notifyStreamRemoved();
        }
    }

    public void onEventMainThread(StreamTokenHolder holder) {
        // A holder for this token re-runs the lookup, so the presenter follows whichever bus the
        // controller now returns.
        if(holder.getStreamToken().equals(streamToken)){
            registerMediaEventBus();
        }
    }

    public void onEventMainThread(PlaybackStatus event) {
        if (event.getDuration() > 0) {
            notifyDuration(event.getDuration());
        }

        notifyProgress(event.getProgress());
        notifyPlaybackState(event.getPlayState());
    }

    public void onEventMainThread(PlaybackQueue event) {
        // With sticky registration, the stored queue is delivered at once and shows its current
        // item even if its change flag is one the switch ignores. A queue with a null current item
        // leaves the flag set and falls through to the switch.
        if (awaitingInitialState && event.getCurrentItem() != null) {
            awaitingInitialState = false;
            notifyMediaInfo(event.getCurrentItem());
        } else {
            // After the initial state, only flags 0, 2 and 3 update the shown media; other flags
            // are ignored here.
            switch (event.getChangeFlag()) {
                case 0:
                    notifyMediaInfo(event.getCurrentItem());
                    break;
                case 2:
                    notifyMediaInfo(event.getCurrentItem());
                    break;
                case 3:
                    notifyMediaInfo(event.getCurrentItem());
                    break;
            }
        }
    }

    private void registerMediaEventBus() {
        // Switching to a different bus first unregisters from the old one, so events from two
        // streams never mix. A null result means the stream is gone, and the view is notified.
        EventBus newMediaEventBus = playbackController.getController(streamToken);
        if (mediaEventBus != null && mediaEventBus != newMediaEventBus && mediaEventBus.isRegistered(this)) {
            mediaEventBus.unregister(this);
        }
        mediaEventBus = newMediaEventBus;

        if (mediaEventBus == null) {
            notifyStreamRemoved();
        } else {
            Logger.debug("mediaEventBus=%s", mediaEventBus.toString());
            if (!mediaEventBus.isRegistered(this)) {
                // registerSticky delivers the latest sticky status and queue immediately, so the
                // view is filled without waiting for the next change.
                mediaEventBus.registerSticky(this);
            }
        }
    }

    public void stop(StreamController view) {
        awaitingInitialState = false;

        if (mediaEventBus != null && mediaEventBus.isRegistered(this)) {
            mediaEventBus.unregister(this);
        }

        // The token and bus are cleared after unregistering, so getStreamToken returns null until
        // the next bind.
        eventBus.unregister(this);
        streamToken = null;
        mediaEventBus = null;

        super.onDetach(view);
    }

    private void notifyMediaInfo(MediaInfo mediaInfo) {
        StreamController view = (StreamController) getView();
        if (view != null && mediaInfo != null) {
            view.onMediaChanged(mediaInfo);
        }
    }

    private void notifyProgress(long progress) {
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onPositionChanged(progress);
        }
    }

    private void notifyDuration(long duration) {
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onDurationChanged(duration);
        }
    }

    private void notifyPlaybackState(PlaybackState playbackState) {
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onTrackSelected(playbackState);
        }
    }

    private void notifyStreamRemoved() {
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onCompletion();
        }
    }

    /**
     * Close the controller for the associated MediaInfo
     */
    public void close() {
        // Posts a ResourceHolder wrapping the media bus onto that same bus; nothing is logged for
        // analytics.
        AppUtils.notifyResult(mediaEventBus, new ResourceHolder(mediaEventBus));
    }

    /**
     * Perform the relevant playback toggle operation relative to the MediaInfo
     */
    public void togglePlayback() {
        // Image streams use slideshow logic, OTHER streams use play/pause, and any other stream
        // type does nothing.
        if (StreamToken.StreamType.IMAGE == streamToken.getStreamType()) {
            toggleSlideshow();
        } else if (StreamToken.StreamType.OTHER == streamToken.getStreamType()) {
            toggleAudioVideo();
        }
    }

    private void toggleAudioVideo() {
        // Does nothing when there is no media bus or no sticky status. PAUSED and STOPPED both
        // resume.
        PlaybackStatus playbackStatus = mediaEventBus != null ? mediaEventBus.getStickyEvent(PlaybackStatus.class) : null;

        if (playbackStatus != null) {
            switch (playbackStatus.getPlayState()) {
                case PLAYING:
                    pause();
                    break;
                case PAUSED:
                    resume();
                    break;
                case STOPPED:
                    resume();
                    break;
                default:
                    break;
            }
        }
    }

    private void pause() {
        trackEvent("action_play_pause", "pause(streamType=" + streamToken.getStreamType() + ")");
        AppUtils.notifyResult(mediaEventBus, new PauseEvent());
    }

    private void toggleSlideshow() {
        PlaybackQueue playbackQueue = mediaEventBus != null ? mediaEventBus.getStickyEvent(PlaybackQueue.class) : null;

        // A slideshow needs a sticky queue with a positive interval; otherwise the view is told
        // through onStop2 that it is unavailable.
        if (playbackQueue != null && playbackQueue.getInterval() > 0) {
            PlaybackStatus playbackStatus = mediaEventBus.getStickyEvent(PlaybackStatus.class);

            if (playbackStatus != null) {
                switch (playbackStatus.getPlayState()) {
                    case PLAYING:
                        // Unlike pause(), this posts the PauseEvent without an analytics event.
                        AppUtils.notifyResult(mediaEventBus, new PauseEvent());
                        break;
                    case PAUSED:
                        resume();
                        break;
                    case STOPPED:
                        // Rewinds the sticky queue object itself, so startSlideshow reads position
                        // 0 when it looks the queue up again.
                        playbackQueue.setCurrentPosition(0);
                        startSlideshow(playbackQueue.getInterval());
                        break;
                    default:
                        break;
                }
            }
        } else {
            notifySlideshowUnavailable();
        }
    }

    private void startSlideshow(int interval) {
        trackEvent("action_start_slideshow", "startSlideShow(interval=" + interval + ")");

        // Order is start event, then seek to the queue position at offset 0, then PlayEvent with
        // the interval. A failed seek is only logged, and the PlayEvent is still sent.
        AppUtils.notifyResult(mediaEventBus, new SlideshowStartEvent(streamToken));

        PlaybackQueue playbackQueue =  mediaEventBus.getStickyEvent(PlaybackQueue.class);
        int position = (playbackQueue != null) ? playbackQueue.getCurrentPosition() : 0;

        try {
            playbackController.seekStream(streamToken, position, 0L);
        } catch (AppException ae) {
            Logger.error(ae.toString());
        }

        AppUtils.notifyResult(mediaEventBus, new PlayEvent(interval));
    }

    private void resume() {
        trackEvent("action_play_pause", "resume(streamType=" + streamToken.getStreamType() + ")");
        AppUtils.notifyResult(mediaEventBus, new PlayEvent());
    }

    /**
     * Open the Fullscreen player for the associated MediaInfo
     */
    public void openPlayer() {
        if (streamToken != null) {
            // Image streams open through onStreamStart; every other type goes to onStreamEnd.
            // Nothing happens after stop, when the token is null.
            if (streamToken.getStreamType() == StreamToken.StreamType.IMAGE) {
                openPhotoPlayer(streamToken);
            } else {
                openAudioVideoPlayer(streamToken);
            }
        }
    }

    private void openPhotoPlayer(StreamToken streamToken) {
        trackEvent("action_navigate", "openPhotoPlayer()");
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onStreamStart(streamToken);
        }
    }

    private void notifySlideshowUnavailable() {
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onStop2();
        }
    }

    private void openAudioVideoPlayer(StreamToken streamToken) {
        trackEvent("action_navigate", "openAudioVideoPlayer()");
        StreamController view = (StreamController) getView();
        if (view != null) {
            view.onStreamEnd(streamToken);
        }
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }

    /**
     * Update the {@link PlaybackQueue} to the next {@link MediaInfo} item
     */
    public void playNext() {
        trackEvent("action_next_clicked", "playNext()");
        AppUtils.notifyResult(mediaEventBus, new NextEvent(true));
    }

    /**
     * Update the {@link PlaybackQueue} to the previous {@link MediaInfo} item
     */
    public void playPrevious() {
        trackEvent("action_previous_clicked", "playPrevious()");
        AppUtils.notifyResult(mediaEventBus, new PreviousEvent(true));
    }

    private void trackEvent(String action, String label) {
        // The label gets the device id appended, for example "playNext()-" followed by the id.
        AppUtils.notifyResult(eventBus, new AnalyticsEvent("track_miniplayer", action, label + "-" + streamToken.getDeviceId()));
    }
}
