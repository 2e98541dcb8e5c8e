/*
 * Photo player built on TimedPlayer: changing media only moves the sticky PlaybackQueue to the
 * requested index and re-posts it, and seek and volume are ignored.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class LocalPhotoPlayer extends TimedPlayer {

  public LocalPhotoPlayer(StreamManager2 streamManager, CastManager listenerRegistry, EventBus streamEventBus,
                          EventBus appEventBus, Device deviceActivity, StreamToken streamToken,
        Context context) {
    super(streamManager, listenerRegistry, streamEventBus, appEventBus, deviceActivity, streamToken, context);
  }

  /**
   * Always returns true, even when no PlaybackQueue sticky event exists and nothing changes.
   */
  @Override protected boolean changeMedia2(final MediaInfo mediaInfo, int position, long durationMs) {
    boolean accepted = true;
    PlaybackQueue playbackQueue = getEventBus().getStickyEvent(PlaybackQueue.class);
    if (playbackQueue != null) {
      playbackQueue.setCurrentPosition(position);
      // Re-posting as sticky replaces the stored queue, so later subscribers see the new position.
      getEventBus().postSticky(playbackQueue);
    }

    return accepted;
  }

  @Override protected void seek(long position) {

  }

  @Override protected void setVolume(int volume) {

  }

  /**
   * Defers to the parent, which removes the listener and destroys the stream.
   */
  @Override protected void release() {
    super.release();
  }

  @Override public String toString() {
    return "LocalPhotoPlaybackController";
  }

}
