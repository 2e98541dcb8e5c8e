/*
 * Plays media on the phone itself with Android's MediaPlayer and reports each change through the
 * StreamHandler notify methods. changeMedia2 either has MediaManager resolve a Dropbox item that
 * lacks a URI, or starts playback right away; startLocalPlayback resets the player, sets the data
 * source and prepares it asynchronously, then seeks and starts once it is prepared. While it
 * plays, a PositionPoller on the Handler reports the state every second; pause, stop, reset,
 * completion and release cancel it. The paused and buffering flags, together with isPlaying,
 * decide which PlaybackState is reported.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.IOException;

public class LocalMediaPlayer extends StreamHandler {
  /**
   * new Handler() binds to the looper of the thread that builds this player, so the polling ticks
   * run on that thread.
   */
  private final Handler handler = new Handler();
  private final MediaPlayer mediaPlayer = new MediaPlayer();
  private final MediaManager mediaLoader;
  private final AudioManager audioManager;
  /**
   * Null whenever no polling is active; stopPolling puts it back to null.
   */
  private PositionPoller positionPoller;
  private boolean buffering = false;
  private boolean paused = false;

  public LocalMediaPlayer(MediaManager mediaLoader, EventBus appBus, EventBus streamEventBus, Device deviceActivity,
                          StreamToken streamToken, Context context) {
    super(deviceActivity, streamToken, appBus, streamEventBus, context);
    this.mediaLoader = mediaLoader;
    // Volume goes through the system STREAM_MUSIC level, not the player's own volume, so other
    // apps on that stream change it too.
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(new CompletionListener());
    mediaPlayer.setOnInfoListener(new BufferingListener());
  }

  private void startPositionPolling() {
    if (positionPoller == null) {
      positionPoller = new PositionPoller();
    }

    // The first position report comes one second after playback starts.
    handler.postDelayed(positionPoller, 1000);
  }

  /**
   * The value passed in durationMs is what later goes to seekTo as the start offset; the position
   * argument is not read here.
   */
  @Override protected boolean changeMedia2(MediaInfo mediaInfo, int position, long durationMs) {
    // Dropbox items without a URI are resolved first
    if (mediaInfo.getSourceType() == SourceType.DROPBOX && TextUtils.isEmpty(mediaInfo.getUri())) {
      resolveAndPlay(mediaInfo, durationMs);
    } else {
      startLocalPlayback(mediaInfo, durationMs);
    }
    // Returns true even when resolving or loading fails later, because those failures come back
    // asynchronously through notifyError.
    return true;
  }

  /**
   * The resolved MediaInfo is played from the given offset; a resolve failure is reported as
   * LOAD_MEDIA_ERROR and nothing plays.
   */
  private void resolveAndPlay(final MediaInfo item, final long position) {
    mediaLoader.playMedia(new MediaListener() {
      @Override public void onMediaInfo(MediaInfo mediaInfo) {
        startLocalPlayback(mediaInfo, position);
      }

      @Override public void onError(int errorCode) {
        notifyError(ReceiverError.LOAD_MEDIA_ERROR);
      }

    }, item);
  }

  /**
   * reset returns the player to idle so that a new data source can be set; the finally block
   * clears the flags and polling even when reset throws.
   */
  private void resetPlayer() {
    try {
      mediaPlayer.reset();
    } catch (IllegalStateException e) {
      Logger.warn("Failed to reset media player", e);
    } finally {
      buffering = false;
      paused = false;
      stopPolling();
    }
  }

  private void startLocalPlayback(MediaInfo mediaInfo, final long position) {
    resetPlayer();

    Logger.debug("URI is %s", mediaInfo.getUri());

    try {
      if (mediaInfo.getSourceType() == SourceType.LOCAL) {
        String uri = mediaInfo.getUri();
        if (uri == null) {
          throw new IOException("uri is null");
        }

        if (uri.startsWith("file://")) {
          uri = uri.substring(7);
        }
        Uri localUri = Uri.fromFile(new File(uri));
        mediaPlayer.setDataSource(AllConnectApplication.getComponent().getApplication().getApplicationContext(), localUri);
      } else {
        mediaPlayer.setDataSource(mediaInfo.getUri());
      }
    } catch (IOException e) {
      // On either failure the method returns before prepareAsync, so the player stays idle with no
      // prepared listener armed.
      notifyError(ReceiverError.LOAD_MEDIA_ERROR);
      Logger.warn("IOException when setting data source: %s", e.getMessage());
      return;
    } catch (IllegalStateException e) {
      notifyError(ReceiverError.LOAD_MEDIA_ERROR);
      Logger.warn("IllegalStateExceptiopn when setting data source: %s", e.getMessage());
      return;
    }

    // The listener is set before prepareAsync so that the prepared callback cannot be missed; the
    // cast to int limits the offset to about 24.8 days in milliseconds.
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo((int) position);
        startPlayback();
        notifyPlaying(currentState());
      }
    });

    mediaPlayer.prepareAsync();
  }

  @Override protected void pause() {
    // Does nothing, and sends no notification, unless the player is actually playing.
    if (mediaPlayer.isPlaying()) {
      try {
        mediaPlayer.pause();
        paused = true;
        stopPolling();
        notifyPaused(currentState());
      } catch (IllegalStateException e) {
      }
    }
  }

  /**
   * A stopped MediaPlayer must be prepared again before it can start, which is why play() falls
   * back to restarting the item when start throws.
   */
  @Override protected void stop(boolean global) {
    try {
      mediaPlayer.stop();
      paused = false;
      stopPolling();
      notifyStopped(currentState());
    } catch (IllegalStateException e) {
    }
  }

  private void startPlayback() {
    Logger.debug("mediaPlayer.getCurrentPosition()=%d", mediaPlayer.getCurrentPosition());
    mediaPlayer.start();
    startPositionPolling();
  }

  /**
   * Removing the callbacks drops the queued tick, and the cancelled flag stops the old poller from
   * running or re-posting if it is posted again.
   */
  private void stopPolling() {
    if (positionPoller != null) {
      handler.removeCallbacks(positionPoller);
      positionPoller.cancel();
      positionPoller = null;
    }
  }

  @Override protected void play() {
    paused = false;
    // With a connected device the prepared player just resumes; otherwise the item is started
    // again through playFrom at the current queue position.
    if (deviceActivity != null && deviceActivity.isConnected()) {
      try {
        startPlayback();
        notifyPlaying(currentState());
      } catch (IllegalStateException e) {
        // A stopped player has to be prepared again, so the current item restarts.
        playOrReport(getCurrentPosition());
      }
    } else {
      try {
        playFrom(getCurrentPosition(), 0);
      } catch (AppException e) {
        // An AppException here is only printed, and no error notification is sent.
        e.printStackTrace();
      }
    }
  }

  @Override protected void seek(long position) {
    try {
      mediaPlayer.seekTo((int) position);
      notifyState(currentState());
    } catch (IllegalStateException e) {
    }
  }

  @Override protected void setVolume(int volume) {
    int newVolume = toSystemVolume(volume);

    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    notifyState(currentState());
  }

  /**
   * Maps the system level to a 0–100 scale; with a maximum of 15, toSystemVolume(50) = 7 and
   * toAppVolume(7) = 46, so truncation makes the round trip lossy.
   */
  private int toAppVolume(int systemVolume) {
    return (int) (100.0 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * systemVolume);
  }

  private int toSystemVolume(int appVolume) {
    return (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0 * appVolume);
  }

  /**
   * Polling is stopped after release, and the released MediaPlayer cannot be used again.
   */
  @Override protected void release() {
    mediaPlayer.release();
    stopPolling();
  }

  @Override public String toString() {
    return getCurrentMediaInfo() == null ? "" : "Local player playing: " + getCurrentMediaInfo().getTitle();
  }

  /**
   * Expects a current media item, because it reads that item's id.
   */
  private PlaybackStatus currentState() {
    PlaybackState playbackState = currentPlayerState();
    int volume = toAppVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    return new PlaybackStatus(getCurrentMediaInfo().getId(),
        mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), volume, playbackState, false);
  }

  private PlaybackState currentPlayerState() {
    // Precedence: playing wins over paused, paused over buffering, and anything else counts as
    // stopped.
    return mediaPlayer.isPlaying() ? PlaybackState.PLAYING : paused ? PlaybackState.PAUSED
        : buffering ? PlaybackState.BUFFERING : PlaybackState.STOPPED;
  }

  /**
   * Re-posts itself every 1000 ms until it is cancelled.
   */
  class PositionPoller implements Runnable {
    private boolean cancelled = false;

    @Override public void run() {
      if (!cancelled) {

        notifyState(currentState());
        handler.postDelayed(this, 1000);
      }
    }

    public void cancel() {
      cancelled = true;
    }
  }

  class CompletionListener implements MediaPlayer.OnCompletionListener {
    @Override public void onCompletion(MediaPlayer mediaPlayer) {
      notifyCompleted(currentState());
      stopPolling();
    }
  }

  /**
   * Buffering start is reported as a paused state and buffering end as playing; returning false
   * marks the info as not consumed.
   */
  class BufferingListener implements MediaPlayer.OnInfoListener {
    @Override public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
        buffering = true;
        notifyPaused(currentState());
      } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
        buffering = false;
        notifyPlaying(currentState());
      }
      return false;
    }
  }
}
