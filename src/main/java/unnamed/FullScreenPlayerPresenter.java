/*
 * Drives a full-screen player view from playback events and turns the view's user actions into
 * commands. PlaybackQueue events push queue contents, the current item, shuffle, repeat mode and
 * loader status to the view. PlaybackStatus events push play state, duration, progress and volume,
 * and the view can pause progress and volume updates separately. Most user actions first post an
 * analytics event through trackAction. They then either post a command event onto the inherited
 * deviceEventBus or call the StreamManager directly. The presenter keeps the current media, its
 * queue position and the last delivered progress; seekToCurrent and the skip methods rely on
 * these, and onDetach resets them.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

public class FullScreenPlayerPresenter extends StreamPresenter<QueueListener> {

    /**
     * Last current item pushed by a PlaybackQueue event, exposed through getCurrentMedia and
     * cleared on detach.
     */
    private MediaInfo currentMedia;
    /**
     * While false, PlaybackStatus progress values are neither stored nor sent to the view;
     * setProgressEnabled also arms progressSkips when this is turned off.
     */
    private boolean progressEnabled = true;
    private boolean volumeEnabled = true;
    /**
     * Count of upcoming PlaybackStatus events whose progress is dropped; it is decremented only
     * while progress is enabled, so it takes effect after re-enabling.
     */
    private int progressSkips = 0;
    private int volumeSkips = 0;
    /**
     * -1 means no queue position is known, which makes seekToCurrent a no-op; updateCurrentMedia
     * stores the real index.
     */
    private int currentPosition = -1;
    /**
     * Last progress value sent to the view, in milliseconds; it stays unchanged while progress
     * updates are disabled or skipped, and skipForward and skipBack offset from it.
     */
    private long progress = 0;

    @Inject
    public FullScreenPlayerPresenter(DeviceManager deviceController,
                                     StreamManager streamService, EventBus eventBus, StreamToken streamToken) {
        super(deviceController, eventBus, streamService, streamToken);
    }

    public void onEventMainThread(PlaybackQueue queue) {
        Logger.debug("onEventMainThread(event=%d)", queue.getChangeFlag());

        // When isActive is set, the event is treated as a full snapshot and every part is pushed
        // regardless of the change flag. Clearing the flag here makes later events go through the
        // switch below.
        if (isActive) {
            isActive = false;

            notifyShuffle(queue.isShuffle());
            notifyRepeatMode(queue.getRepeatMode());

            updateQueue(queue.getQueue());
            updateCurrentMedia(queue.getCurrentItem(), queue.getCurrentPosition());
            notifyStatus(queue.getLoader());
        } else {
            int lastAction = queue.getChangeFlag();
            Logger.debug("onEventMainThread(lastAction=%d)", lastAction);

            // Only the part named by the change flag is pushed: flags 0, 1 and 3 refresh the queue
            // and the current item, 2 only the current item, 4 shuffle, 5 repeat mode and 6 loader
            // status. Any other value pushes nothing.
            switch (lastAction) {
                case 0:
                    updateQueue(queue.getQueue());
                    updateCurrentMedia(queue.getCurrentItem(), queue.getCurrentPosition());
                    break;
                case 1:
                    updateQueue(queue.getQueue());
                    updateCurrentMedia(queue.getCurrentItem(), queue.getCurrentPosition());
                    break;
                case 2:
                    updateCurrentMedia(queue.getCurrentItem(), queue.getCurrentPosition());
                    break;
                case 3:
                    updateQueue(queue.getQueue());
                    updateCurrentMedia(queue.getCurrentItem(), queue.getCurrentPosition());
                    break;
                case 4:
                    notifyShuffle(queue.isShuffle());
                    break;
                case 5:
                    notifyRepeatMode(queue.getRepeatMode());
                    break;
                case 6:
                    notifyStatus(queue.getLoader());
                    break;
            }
        }
    }

    public void onEventMainThread(PlaybackStatus status) {
        notifyPlaybackState(status.getPlayState());

        // A duration of zero or less is not forwarded, so the view keeps the last positive
        // duration it received.
        if (status.getDuration() > 0) {
            notifyDuration(status.getDuration());
        }

        if (progressEnabled) {
            // Example: after setProgressEnabled(false) sets skips to 1, re-enabling does not reset
            // it. The first status after that drops its progress (1 becomes 0), and the second is
            // delivered.
            if (progressSkips > 0) {
                progressSkips--;
            } else {
                notifyProgress(status.getProgress());
            }
        }

        if (volumeEnabled) {
            // Same one-shot skip as for progress: the first status after volume is re-enabled is
            // dropped.
            if (volumeSkips > 0) {
                volumeSkips--;
            } else {
                notifyVolume(status.getVolume());
            }
        }
    }

    public void onEventMainThread(PlaybackEvent event) {
    }

    @Override
    public void onEventMainThread(DeviceRemovedEvent event) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onCompletion();
        }
    }

    private void notifyStatus(ReceiverError loader) {
        QueueListener view = (QueueListener) getView();
        // A null loader is not passed on, so onQueueChanged only ever receives a non-null
        // ReceiverError.
        if (view != null && loader != null) {
            view.onQueueChanged(loader);
        }
    }

    private void updateCurrentMedia(MediaInfo currentMedia, int currentPosition) {
        // Both fields are stored even when the media is null or the position is -1, so
        // seekToCurrent always sees the latest queue state. The view is only told about a complete
        // selection.
        this.currentMedia = currentMedia;
        this.currentPosition = currentPosition;
        QueueListener view = (QueueListener) getView();
        if (view != null && currentMedia != null && currentPosition != -1) {
            view.onItemSelected(currentMedia, currentPosition);
        }
    }

    private void updateQueue(List<MediaInfo> queue) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onQueueLoaded(queue);
        }
    }

    private void notifyPlaybackState(PlaybackState playbackState) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onTrackSelected(playbackState);
        }
    }

    private void notifyProgress(long progress) {
        // Stored before the view check, so skip offsets stay current even with no view attached.
        this.progress = progress;
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onPositionChanged(progress);
        }
    }

    private void notifyDuration(long duration) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onDurationChanged(duration);
        }
    }

    private void notifyVolume(int percentage) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onRepeatChanged(percentage);
        }
    }

    @Override
    protected void onAttach(QueueListener controller) {
        super.onAttach(controller);
        // Skip counters restart at zero on each attach, so a newly attached view gets the first
        // status update; the enabled flags themselves keep their values.
        progressSkips = 0;
        volumeSkips = 0;
    }

    @Override
    public void onDetach(QueueListener view) {
        // All cached playback state is reset and the bus registration removed before the base
        // class detaches the view. After this, seekToCurrent does nothing until a new queue
        // position arrives.
        progressSkips = 0;
        volumeSkips = 0;
        currentMedia = null;
        currentPosition = -1;
        eventBus.unregister(this);
        progress = 0;
        super.onDetach(view);
    }

    /**
     * Toggle playback on the device depending on its last reported play state.
     */
    public void playPause() {
        trackAction("action_play_pause", "playPause(size=" + streamService.getQueueSize(streamToken) + ")");

        // Without a device bus there is nowhere to send the command, so the disconnected state is
        // shown for the token's device instead.
        if(deviceEventBus == null) {

            showDisconnected(streamToken.getDeviceId());

        }else {
            // The decision uses the latest sticky PlaybackStatus: PLAYING sends a PauseEvent,
            // STOPPED and PAUSED send a PlayEvent, and any other state sends nothing.
            PlaybackStatus status = deviceEventBus.getStickyEvent(PlaybackStatus.class);

            if (status != null) {

                switch (status.getPlayState()) {

                    case PLAYING:
                        AppUtils.notifyResult(deviceEventBus, new PauseEvent());
                        break;
                    case STOPPED:
                        AppUtils.notifyResult(deviceEventBus, new PlayEvent());
                        break;
                    case PAUSED:
                        AppUtils.notifyResult(deviceEventBus, new PlayEvent());
                        break;
                    default:
                        break;
                }
            } else {
                Logger.info("lastStatusReport==null");
            }
        }
    }

    /**
     * Seek playback to the given position
     */
    public void seekTo(long position) {
        trackAction("action_seek", "seekTo(duration=" + position + ", size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new SeekEvent(position));
    }

    /**
     * Change the playback volume
     */
    public void setVolume(int volumePercentage) {
        trackAction("action_set_volume", "setVolume(volumePercentage=" + volumePercentage + ", size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new VolumeEvent(volumePercentage));
    }

    /**
     * Play the next {@link MediaInfo} in the playlist
     */
    public void next() {
        trackAction("action_next_clicked", "next(size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new NextEvent(true));
    }

    /**
     * Play the previous {@link MediaInfo} in the playlist
     */
    public void previous() {
        trackAction("action_previous_clicked", "previous(size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new PreviousEvent(true));
    }

    /**
     * Toggle shuffle of the playlist
     */
    public void toggleShuffle() {
        trackAction("action_shuffle_clicked", "shuffleClicked(size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new ShuffleEvent());
    }

    /**
     * Toggle the repeat mode of the playlist
     */
    public void toggleRepeat() {
        trackAction("action_repeat_clicked", "repeatClicked(size=" + streamService.getQueueSize(streamToken) + ")");
        AppUtils.notifyResult(deviceEventBus, new RepeatEvent());
    }

    private void notifyShuffle(boolean shuffle) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onShuffleChanged(shuffle);
        }
    }

    private void notifyRepeatMode(int repeatMode) {
        QueueListener view = (QueueListener) getView();
        if (view != null) {
            view.onIndexChanged(repeatMode);
        }
    }

    /**
     * Update the current player position to the specific {@link MediaInfo}
     */
    public void queueItemClicked(int position) {
        trackAction("action_queue_item_clicked", "queueItemClicked(pos=" + position + ", size=" + getQueueSize() + ")");
        try {
            // Selects the queue index starting at offset 0. An AppException shows the disconnected
            // state, while an IllegalArgumentException is only logged.
            streamService.seekStream(streamToken, position, 0L);
        } catch (AppException e) {
            showDisconnected(streamToken.getDeviceId());
        } catch (IllegalArgumentException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * Remove media at the specific position from the queue (from the view - swipe action)
     */
    public void queueItemSwiped(int position) {
        trackAction("action_queue_item_swiped", "queueItemSwiped(pos=" + position + ", size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new QueueSwipeEvent(position));
    }

    /**
     * Allows the player (progress bar) to receive updates from playback.
     */
    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        // Turning updates off arms a one-event skip; turning them back on leaves the counter as
        // is.
        if (!this.progressEnabled) {
            progressSkips = 1;
        }
    }

    /**
     * Allows the player (volume) to receive updates from playback.
     */
    public void setVolumeEnabled(boolean volumeEnabled) {
        this.volumeEnabled = volumeEnabled;
        if (!this.volumeEnabled) {
            volumeSkips = 1;
        }
    }

    private int getQueueSize() {
        // -1 marks an unknown size in analytics labels when either dependency is null, so tracking
        // never dereferences them.
        if (streamService == null || streamToken == null) {
            return -1;
        } else {
            return streamService.getQueueSize(streamToken);
        }
    }

    /**
     * Clear the queue.
     */
    public void clearQueue() {
        trackAction("action_clear_queue", "clearQueue(size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new ClearQueueEvent());
    }

    /**
     * Post an analytics event for a full screen player action.
     */
    public void trackAction(String action , String detail){
        try {
            // A null device type is labelled LocalDevice, so a detail of "next(size=5)" is posted
            // as "next(size=5)-LocalDevice". An AppException from getDeviceType is logged, and no
            // analytics event is posted.
            String deviceType = (getDeviceType() == null) ? "LocalDevice" : getDeviceType().name();
            eventBus.post(new AnalyticsEvent("track_full_screen_player",action,detail+ "-" + deviceType));
        } catch (AppException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Get the current player MediaInfo
     * @return MediaInfo
     */
    public MediaInfo getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Update the current player position to the specific time (ms).
     *
     * @param time In milliseconds
     */
    public void seekToCurrent(long time) {
        // No seek is attempted until a queue position has been received. Errors are handled as in
        // queueItemClicked.
        if (currentPosition > -1) {
            try {
                streamService.seekStream(streamToken, currentPosition, time);
            } catch (AppException e) {
                showDisconnected(streamToken.getDeviceId());
            } catch (IllegalArgumentException e) {
                Logger.error(e.toString());
            }
        }
    }

    /**
     * Skip the player forward 15 seconds
     */
    public void skipForward() {
        // Offsets the last delivered progress by 15000 ms; for example, a progress of 60000 gives
        // a SeekEvent to 75000.
        long skipTo = progress + 15000L;
        trackAction("action_seek", "skipForward(skipTo=" + skipTo + ", size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new SeekEvent(skipTo));
    }

    /**
     * Skip the player backwards 15 seconds
     */
    public void skipBack() {
        // For example, a progress of 60000 gives a SeekEvent to 45000; the result is passed on
        // without bounds checks.
        long skipTo = progress - 15000L;
        trackAction("action_seek", "skipBack(skipTo=" + skipTo + ", size=" + getQueueSize() + ")");
        AppUtils.notifyResult(deviceEventBus, new SeekEvent(skipTo));
    }
}
