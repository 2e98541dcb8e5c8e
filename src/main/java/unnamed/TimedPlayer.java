/*
 * Remote stream player whose progress comes from a local ProgressTicker that ticks once a second
 * instead of from remote status. play(int) stores the interval on the sticky PlaybackQueue,
 * creates a fresh ticker and starts it. Each tick advances progress by 1000 ms and posts a sticky
 * PLAYING status; when the next tick would reach durationMs, progress resets, a TickerEvent(false)
 * is posted and play() restarts the ticker. Pause, stop and onPlaybackStopped halt the ticker, and
 * the overridden notifyStopped stays silent so that only stop's own STOPPED status goes out.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Handler;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class TimedPlayer extends RemoteStreamPlayer {
  protected final Handler handler = new Handler();
  /**
   * Null until play(int); pause and onPlaybackStopped keep it so that play() can resume it, and
   * stop discards it.
   */
  protected ProgressTicker ticker;

  public TimedPlayer(StreamHandler parent, StreamManager2 streamManager, CastManager listenerRegistry,
                     EventBus streamEventBus,
                     Device deviceActivity, StreamToken streamToken) {
    super(parent, streamManager, listenerRegistry, streamEventBus, deviceActivity, streamToken);
  }

  public TimedPlayer(StreamManager2 streamManager, CastManager listenerRegistry, EventBus streamEventBus,
                     EventBus appEventBus, Device deviceActivity, StreamToken streamToken,
        Context context) {
    super(streamManager, listenerRegistry, streamEventBus, appEventBus, deviceActivity, streamToken, context);
  }

  @Override protected boolean changeMedia2(MediaInfo mediaInfo, int position, long durationMs) {
    return super.changeMedia2(mediaInfo, position, durationMs);
  }

  /**
   * Returns null when there is no current item, which publishState and stop treat as nothing to
   * send; volume is always 0 and mute is off.
   */
  protected PlaybackStatus createMediaState(PlaybackState playbackState, int progress, int durationMs) {
    PlaybackStatus result = null;
    if (getCurrentMediaInfo() == null) {
      Logger.debug("getCurrentMediaInfo() == null");
    } else {
      result =
          new PlaybackStatus(getCurrentMediaInfo().getId(), progress, durationMs, 0, playbackState, false);
    }
    return result;
  }

  /**
   * Swallows stopped notifications from the base class and from StreamListener; only stop() sends
   * one, through super.notifyStopped.
   */
  @Override protected void notifyStopped(PlaybackStatus status) {
  }

  @Override protected void stop(boolean isGlobal) {
    super.stop(isGlobal);
    if (ticker != null) {
      ticker.pause();
      handler.removeCallbacks(ticker);
      ticker = null;
    }
    PlaybackQueue playbackQueue = statusBus.getStickyEvent(PlaybackQueue.class);
    if (playbackQueue != null) {
      // Setting the interval to 0 marks the queue as having no timed advance running.
      playbackQueue.setInterval(0);
    }
    PlaybackStatus newState = createMediaState(PlaybackState.STOPPED, 0, 0);
    if (newState != null) {
      super.notifyStopped(newState);
    }
  }

  @Override protected void onPlaybackStopped() {
    super.onPlaybackStopped();
    if (ticker != null) {
      ticker.pause();
      handler.removeCallbacks(ticker);
    }
    publishState(createMediaState(PlaybackState.STOPPED, 0, 0));
  }

  @Override protected void pause() {
    if (ticker != null) {
      ticker.pause();
      handler.removeCallbacks(ticker);
      // The paused status carries the ticker's current progress and duration.
      publishState(createMediaState(PlaybackState.PAUSED, ticker.progress, ticker.durationMs));
    }
  }

  @Override protected void play() {
    PlaybackStatus oldState = getEventBus().getStickyEvent(PlaybackStatus.class);
    if (ticker != null) {
      if (oldState != null) {
        // Resumes from the last published progress; if that was 4000 ms, the next tick reports
        // 5000 ms.
        ticker.setProgress((int) oldState.getProgress());
      }
      startTicker();
      // Also restarts the current queue item remotely when no valid stream exists, while the
      // ticker still runs locally.
      if (streamController == null || !streamController.isValid()) {
        try {
          playFrom(getCurrentPosition(), 0);
        } catch (AppException e) {
          notifyError(ReceiverError.PLAY_ERROR);
        }
      }
    } else {
      // Without a ticker, play only logs, since the duration comes from play(int).
      Logger.debug("runnable==null");
    }
  }

  @Override protected void play(int durationMs) {
    PlaybackQueue playbackQueue = statusBus.getStickyEvent(PlaybackQueue.class);
    if (playbackQueue != null) {
      playbackQueue.setInterval(durationMs);
    }
    // Each call replaces the ticker, so progress starts again at 0.
    ticker = new ProgressTicker(durationMs);
    startTicker();
  }

  @Override protected void seek(long progress) {
  }

  @Override protected void setVolume(int volume) {

  }

  private void startTicker() {
    // Does nothing once the current position exceeds getQueueSize() - 1. Removing callbacks
    // before posting keeps at most one pending tick.
    if (ticker != null && getCurrentPosition() <= getQueueSize() - 1) {
      handler.removeCallbacks(ticker);
      ticker.play();
      handler.postDelayed(ticker, 1000);
      publishState(createMediaState(PlaybackState.PLAYING, ticker.progress, ticker.durationMs));
    }
  }

  private void publishState(PlaybackStatus currentState) {
    if (currentState != null) {
      getEventBus().postSticky(currentState);
    }
  }

  public class ProgressTicker implements Runnable {
    final int durationMs;
    int progress;
    private boolean paused;

    ProgressTicker(int durationMs) {
      this.durationMs = durationMs;
    }

    public void setProgress(int progress) {
      this.progress = progress;
    }

    public void pause() {
      paused = true;
    }

    public void play() {
      paused = false;
    }

    @Override public void run() {
      if (!paused) {
        // With durationMs = 5000, ticks report 1000 through 4000; the fifth sees 4000 + 1000 >=
        // 5000 and wraps, and durations under 1000 wrap on the first tick.
        if (progress + 1000 >= durationMs) {
          progress = 0;
          // Publishing progress 0 before play() matters, because play() restores the ticker from
          // this sticky status.
          publishState(createMediaState(PlaybackState.PLAYING, progress, durationMs));
          getEventBus().post(new TickerEvent(false));
          TimedPlayer.this.play();
        } else {
          progress += 1000;
          handler.postDelayed(this, 1000);
          publishState(createMediaState(PlaybackState.PLAYING, progress, durationMs));
        }
      }
    }
  }
}
