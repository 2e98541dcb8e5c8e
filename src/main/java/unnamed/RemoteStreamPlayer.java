/*
 * Plays media on a remote device through a MediaSource2 stream that StreamManager2 creates and
 * controls. changeMedia2 loads the item into the current valid stream, or else registers
 * StreamListener with CastManager and creates a stream for this one device. Play, pause, stop,
 * seek and volume act only while streamController exists and is valid: ContextException is logged,
 * while ContextRuntimeException is logged and rethrown. StreamListener forwards the stream's
 * callbacks to the StreamHandler notify methods, and seek and setVolume rebuild the last sticky
 * PlaybackStatus with the changed field.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.LinkedList;
import java.util.List;

public class RemoteStreamPlayer extends StreamHandler {
  protected final CastManager listenerRegistry;
  protected final StreamManager2 streamManager;
  protected final StreamListener streamListener;
  /**
   * Null until the first changeMedia2; every control checks isValid as well, because a stream that
   * is held can stop being usable.
   */
  protected MediaSource2 streamController;


  public RemoteStreamPlayer(StreamManager2 streamManager, CastManager listenerRegistry, EventBus streamEventBus,
                            EventBus appBus, Device deviceActivity, StreamToken streamToken,
        Context context) {
    super(deviceActivity, streamToken, streamEventBus, appBus, context);
    this.streamManager = streamManager;
    this.listenerRegistry = listenerRegistry;
    // Built from the token held by the superclass, so that onMediaProgress can match this stream's
    // device.
    this.streamListener = new StreamListener(this.streamToken);


  }


  /**
   * Variant tied to a parent StreamHandler; it takes no app bus and no Context.
   */
  public RemoteStreamPlayer(StreamHandler parent, StreamManager2 streamManager, CastManager listenerRegistry, EventBus streamEventBus,
                            Device deviceActivity, StreamToken streamToken) {
    super(deviceActivity, streamToken, streamEventBus, parent);
    this.streamManager = streamManager;
    this.listenerRegistry = listenerRegistry;
    this.streamListener = new StreamListener(streamToken);
  }

  @Override protected boolean changeMedia2(MediaInfo mediaInfo, int position, long durationMs) {
    // The first call finds no stream and creates one; later calls with a valid stream only load
    // new media into it.
    boolean accepted = false;
    if (streamController != null && streamController.isValid()) {
      try {
        Logger.debug("changeMedia, streamController=%s", streamController);
        streamManager.loadMedia(streamController, mediaInfo);

        Logger.debug("streamController.getMedia()=%s", streamController.getMediaInfo().getTitle());
        accepted = true;
      } catch (ContextException e) {
        // On failure it returns false and the stream keeps its previous media.
        Logger.warn("streamManager changeMedia() failed, e=%s", e.getErrorMessage());
      }
    } else {
      Logger.debug("newMedia()");
      List<Device> deviceItems = new LinkedList<>();
      deviceItems.add(device);
      // Registers the listener before the stream exists, so device callbacks for it are already
      // received.
      listenerRegistry.addDeviceListener(streamListener);
      Logger.debug("initStream, deviceInfo=%s, getMediaType=%s", device.getDeviceName(),
          mediaInfo.getMediaType());
      // durationMs is handed to the new stream; position is not used on this path.
      streamController = streamManager.createStream(mediaInfo, streamListener, deviceItems, durationMs);

      Logger.debug("streamController.getMedia()=%s", streamController.getMediaInfo().getTitle());
      accepted = true;
    }
    return accepted;
  }

  @Override protected void pause() {
    if (streamController != null && streamController.isValid()) {
      try {
        Logger.debug("Pausing stream %s", this);
        streamManager.pause(streamController);
      } catch (ContextException e) {
        Logger.error(e, "Unable to pause stream %s", this);
      } catch (ContextRuntimeException e) {
        Logger.error(e, "Unable to pause stream %s", this);
        // Runtime failures are logged and then propagated to the caller, unlike ContextException.
        throw e;
      }
    }
  }

  @Override protected void stop(boolean isGlobal) {
    // The base stop runs first; a global stop then destroys the remote stream, while a local one
    // only stops it.
    super.stop(isGlobal);
    if (streamController != null && streamController.isValid()) {
      try {
        Logger.debug("Stopping stream %s", this);
        if (isGlobal) {
          streamManager.destroyStream(streamController);
        } else {
          streamManager.stop(streamController);
        }
      } catch (ContextException e) {
        Logger.error(e, "Unable to stop stream %s", this);
      } catch (ContextRuntimeException e) {
        Logger.error(e, "Unable to stop stream %s", this);
        throw e;
      }
    }
  }

  @Override protected void play() {
    if (streamController != null && streamController.isValid()) {
      try {
        Logger.debug("Playing stream %s, media=%s", this, streamController.getMediaInfo().getTitle());
        streamManager.play(streamController);
      } catch (ContextException e) {
        Logger.error(e, "Unable to play stream %s", this);
      } catch (ContextRuntimeException e) {
        Logger.error(e, "Unable to play stream %s", this);
        throw e;
      }
    } else {
      // With no usable stream, play restarts the current queue item through playFrom and reports
      // an AppException as PLAY_ERROR.
      try {
        playFrom(getCurrentPosition(), 0);
      } catch (AppException e) {
        notifyError(ReceiverError.PLAY_ERROR);
      }
    }
  }

  @Override protected void seek(long position) {
    if (streamController != null && streamController.isValid()) {
      try {
        streamManager.seek(streamController, position);
        // Without a stored status or a current item, the seek is still sent but no new state is
        // published.
        PlaybackStatus prev = statusBus.getStickyEvent(PlaybackStatus.class);
        MediaInfo mediaInfo = getCurrentMediaInfo();
        if (mediaInfo != null && prev != null) {
          notifyState(new PlaybackStatus(mediaInfo.getId(), position, prev.getDuration(), prev.getVolume(),
              prev.getPlayState(), prev.isMuted()));
        }
      } catch (ContextException e) {
        Logger.error(e, "Unable to seek %s", this);
      } catch (ContextRuntimeException e) {
        Logger.error(e, "Unable to pause stream %s", this);
        throw e;
      }
    }
  }

  @Override protected void setVolume(int volume) {
    if (streamController != null && streamController.isValid()) {
      try {
        streamManager.setVolume(streamController, volume);
        // The status is rebuilt with the requested volume and every other field taken from the
        // previous sticky status.
        PlaybackStatus prev = statusBus.getStickyEvent(PlaybackStatus.class);
        MediaInfo mediaInfo = getCurrentMediaInfo();
        if (mediaInfo != null && prev != null) {
          notifyState(new PlaybackStatus(mediaInfo.getId(), prev.getProgress(), prev.getDuration(), volume,
              prev.getPlayState(), prev.isMuted()));
        }
      } catch (ContextException e) {
        Logger.error(e, "Unable to set volume to %d for %s", volume, this);
      } catch (ContextRuntimeException e) {
        Logger.error(e, "Unable to pause stream %s", this);
        throw e;
      }
    }
  }

  @Override protected void release() {
    // The listener is removed before the stream is destroyed, so that teardown does not trigger
    // callbacks into this player.
    listenerRegistry.removeDeviceListener(streamListener);
    if (streamController != null && streamController.isValid()) {
      streamManager.destroyStream(streamController);
    }
  }

  @Override public String toString() {
    // Produces "[media: [Title(id)]devices: {[Name(addr)], }]" for a valid stream, and "[]"
    // otherwise.
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    if (streamController != null && streamController.isValid()) {
      sb.append("media: [")
          .append(streamController.getMediaInfo().getTitle())
          .append("(")
          .append(streamController.getMediaInfo().getId())
          .append(")")
          .append("]");
      sb.append("devices: {");
      for (Device device : streamController.getMediaItems()) {
        sb.append("[")
            .append(device.getDeviceName())
            .append("(")
            .append(device.getAddress())
            .append(")")
            .append("], ");
      }
      sb.append("}");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Adapts stream and device callbacks into this player's notify methods.
   */
  class StreamListener implements MediaEventListener, AudioEventListener {
    private final StreamToken streamToken;

    public StreamListener(StreamToken streamToken) {
      this.streamToken = streamToken;
    }

    @Override public void onStatusUpdate(MediaSource2 mediaManager, PlaybackStatus mediaState) {
      notifyState(mediaState);
    }

    @Override public void onPlaybackError(MediaSource2 mediaManager, ReceiverError errorState) {
      notifyError(errorState);
    }

    @Override public void onPlaybackStarted(MediaSource2 mediaManager, PlaybackStatus mediaState) {
      notifyPlaying(mediaState);
    }

    @Override public void onPlaybackPaused(MediaSource2 mediaManager, PlaybackStatus mediaState) {
      notifyPaused(mediaState);
    }

    @Override public void onPlaybackStopped(MediaSource2 mediaManager, PlaybackStatus mediaState) {
      notifyStopped(mediaState);
    }

    @Override public void onPlaybackFinished(MediaSource2 mediaManager, PlaybackStatus mediaState) {
      notifyCompleted(mediaState);
    }

    @Override public void onPlaybackUpdate(MediaSource2 mediaManager) {
      // An update from the stream is treated as a stop; TimedPlayer overrides onPlaybackStopped to
      // halt its ticker.
      RemoteStreamPlayer.this.onPlaybackStopped();
    }

    @Override public void onMediaError(Device deviceItem, ContextException exception) {

    }

    @Override public void onMediaProgress(Device deviceItem, int status) {
      // Only the device this stream was started for ends the playback
      if (streamToken.getDeviceId().equals(deviceItem.getAddress())) {
        onDeviceDisconnected();
      }
    }

    @Override public void onMediaCompleted(Device deviceItem) {

    }
  }
}
