/*
 * Translates playback events from the device into calls on the PlaylistQueueListener view, and
 * view commands into seeks and events posted on deviceEventBus. The two onEventMainThread handlers
 * take PlaybackStatus for progress and play state, and PlaybackQueue for queue contents and
 * position. Commands read the sticky PlaybackQueue and PlaybackStatus from deviceEventBus to
 * choose an action, and most show the disconnected state when that bus is null. Every user command
 * except skipNext first records an analytics event through trackAction.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

/**
 * Drives photo playback on a device through the stream token: progress, queue updates, slideshow
 * and play/pause. The view is a PlaylistQueueListener.
 */
public class StreamPlayerPresenter extends StreamPresenter<PlaylistQueueListener> {

    @Inject
    public StreamPlayerPresenter(DeviceManager repository, EventBus eventBus,
                                 StreamManager service, StreamToken token) {
        super(repository, eventBus, service, token);
    }

    @Override
    protected void onAttach(PlaylistQueueListener photoFragment) {
        super.onAttach(photoFragment);
    }

    @Override
    public void onDetach(PlaylistQueueListener photoFragment) {
        super.onDetach(photoFragment);
    }

    /**
     * Integer percent of progress: a duration of 8000 and progress of 3000 give 300000 / 8000 =
     * 37. A duration of zero or less reports 0 and avoids dividing by zero. The play state is
     * passed to the view on every status.
     */
    public void onEventMainThread(PlaybackStatus status) {
        long duration = status.getDuration();
        if (duration > 0) {
            long position = status.getProgress();
            Logger.debug("duration=%d, progress=%d", duration, position);
            int percent = (int) ((position * 100) / duration);
            updateProgress(percent);
        } else {
            updateProgress(0);
        }
        showError(status.getPlayState());
    }

    /**
     * While isActive is set, the first queue event clears it and runs a full refresh of queue,
     * position and loader error. After that, the change flag picks the update: 0 refreshes queue
     * and position, 2 only the position, 6 only the loader error, and any other value is ignored.
     */
    public void onEventMainThread(PlaybackQueue queue) {
        if (isActive) {
            isActive = false;
            updateQueue(queue.getQueue());
            updatePosition(queue.getCurrentPosition());
            notifyQueueChanged(queue.getLoader());
        } else {
            switch (queue.getChangeFlag()) {
                case 0:
                    updateQueue(queue.getQueue());
                    updatePosition(queue.getCurrentPosition());
                    break;
                case 2:
                    updatePosition(queue.getCurrentPosition());
                    break;
                case 6:
                    notifyQueueChanged(queue.getLoader());
                    break;
            }
        }
    }

    /**
     * The view is called only when both it and the error are non-null.
     */
    private void notifyQueueChanged(ReceiverError error) {
        PlaylistQueueListener photoFragment = (PlaylistQueueListener) getView();
        if (photoFragment != null && error != null) {
            photoFragment.onQueueChanged(error);
        }
    }

    private void updatePosition(int currentPosition) {
        PlaylistQueueListener photoFragment = (PlaylistQueueListener) getView();
        if (photoFragment != null) {
            photoFragment.onQueueIndexChanged(currentPosition);
        }
    }

    private void updateQueue(List<MediaInfo> mediaQueue) {
        PlaylistQueueListener listener = (PlaylistQueueListener) getView();
        if (listener != null) {
            listener.onQueueUpdated(mediaQueue);
        }
    }

    private void updateProgress(int percent) {
        PlaylistQueueListener listener = (PlaylistQueueListener) getView();
        if (listener != null) {
            listener.onPositionChanged(percent);
        }
    }

    private void showError(PlaybackState state) {
        PlaylistQueueListener view = (PlaylistQueueListener) getView();
        if (view != null) {
            view.onTrackSelected(state);
        }
    }

    /**
     * Pauses before seeking to the clicked index, and updates the view's index only after
     * seekStream succeeds; on AppException the view shows the device as disconnected instead.
     */
    public void playPhoto(MediaInfo photo, int position) {
        try {
            trackAction("action_photo_clicked", "onPhotoClicked()");
            pause();
            streamService.seekStream(streamToken, position, 0);
            PlaylistQueueListener photoFragment = (PlaylistQueueListener) getView();
            if (photoFragment != null) {
                photoFragment.onQueueIndexChanged(position);
            }
        } catch (AppException e) {
            Logger.error(e, "Couldn't stream %s because device is disconnected", photo.getTitle());
            showDisconnected(streamToken.getDeviceId());
        }
    }

    /**
     * Posts two events in order: first a StreamTokenHolder2 with this token, then a ResourceHolder
     * wrapping deviceEventBus.
     */
    public void stopStreaming2() {
        trackAction("action_stop_streaming", "stopStreaming()");
        AppUtils.notifyResult(deviceEventBus, new StreamTokenHolder2(streamToken));
        AppUtils.notifyResult(deviceEventBus, new ResourceHolder(deviceEventBus));
    }

    /**
     * Seeks to the sticky queue's current position, or to 0 when there is no sticky queue. The
     * PlayEvent with the interval is posted even when the seek throws AppException, because it
     * comes after the catch.
     */
    public void startSlideshow(int interval) {
        trackAction("action_start_slideshow", "startSlideShow(interval=" + interval + ")");
        AppUtils.notifyResult(deviceEventBus, new StreamTokenHolder2(streamToken));
        if (deviceEventBus == null) {
            showDisconnected(streamToken.getDeviceId());
        } else {
            PlaybackQueue queue = deviceEventBus.getStickyEvent(PlaybackQueue.class);
            int position = queue != null ? queue.getCurrentPosition() : 0;
            try {
                streamService.seekStream(streamToken, position, 0);
                PlaylistQueueListener view = (PlaylistQueueListener) getView();
                if (view != null) {
                    view.onQueueIndexChanged(position);
                }
            } catch (AppException e) {
                Logger.error(e, "Couldn't stream photo in queue, because device is disconnected");
                showDisconnected(streamToken.getDeviceId());
            }
            AppUtils.notifyResult(deviceEventBus, new PlayEvent(interval));
        }
    }

    /**
     * Acts only when the sticky queue has an interval above 0: playing pauses, paused resumes, and
     * stopped sets that sticky queue's position to 0, so startSlideshow, which reads the same
     * sticky event, seeks to index 0. Without such a queue the view is shown idle; a missing
     * status or any other state does nothing.
     */
    public void togglePlayPause() {
        if (deviceEventBus == null) {
            showDisconnected(streamToken.getDeviceId());
        } else {
            PlaybackQueue queue = deviceEventBus.getStickyEvent(PlaybackQueue.class);
            if (queue != null && queue.getInterval() > 0) {
                PlaybackStatus status = deviceEventBus.getStickyEvent(PlaybackStatus.class);
                if (status != null) {
                    switch (status.getPlayState()) {
                        case PLAYING:
                            pause();
                            break;
                        case PAUSED:
                            resume();
                            break;
                        case STOPPED:
                            queue.setCurrentPosition(0);
                            startSlideshow(queue.getInterval());
                            break;
                    }
                }
            } else {
                showIdle();
            }
        }
    }

    private void resume() {
        trackAction("action_play_pause", "resume()");
        AppUtils.notifyResult(deviceEventBus, new PlayEvent());
    }

    /**
     * Pauses playback and then clears the view's queue display.
     */
    public void changeInterval2() {
        trackAction("action_change_interval", "changeInterval()");
        pause();
        showIdle();
    }

    private void pause() {
        trackAction("action_play_pause", "pause()");
        AppUtils.notifyResult(deviceEventBus, new PauseEvent());
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }

    private void showIdle() {
        PlaylistQueueListener photoFragment = (PlaylistQueueListener) getView();
        if (photoFragment != null) {
            photoFragment.onQueueCleared();
        }
    }

    /**
     * The label gets "-" plus the device type's name, or "LocalDevice" when the type is null, so
     * "pause()" becomes "pause()-LocalDevice". An AppException from getDeviceType is logged at
     * warn level and not rethrown, so the calling command carries on.
     */
    public void trackAction(String action, String label) {
        try {
            String device = getDeviceType() == null ? "LocalDevice" : getDeviceType().name();
            eventBus.post(new AnalyticsEvent("track_photo_player", action, label + "-" + device));
        } catch (AppException e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Posts the SkipEvent straight to deviceEventBus without recording analytics.
     */
    public void skipNext() {
        if (deviceEventBus == null) {
            showDisconnected(streamToken.getDeviceId());
        } else {
            deviceEventBus.post(new SkipEvent());
        }
    }
}
