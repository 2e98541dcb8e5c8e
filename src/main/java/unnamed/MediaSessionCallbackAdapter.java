/*
 * Forwards Android MediaSession transport callbacks, available from API 21, one to one to a
 * StreamHandler.Listener. The session's play, pause, stop, seek, skip, search, media id and
 * custom-action commands thus reach the stream handler. Callbacks not overridden here keep the
 * framework's default behavior.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Bundle;

@TargetApi(21)
public final class MediaSessionCallbackAdapter extends MediaSession.Callback {
    private final StreamHandler.Listener listener;

    public MediaSessionCallbackAdapter(StreamHandler.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlay() {
        listener.onPlay();
    }

    @Override
    public void onSkipToQueueItem(long id) {
        listener.onSkipToQueueItem(id);
    }

    @Override
    public void onSeekTo(long pos) {
        listener.onSeekTo(pos);
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        listener.onPlayFromMediaId(mediaId, extras);
    }

    @Override
    public void onPause() {
        listener.onPause();
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        listener.onPlayFromSearch(query, extras);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        listener.onCustomAction(action, extras);
    }

    /**
     * Only logs, then lets the framework's default handling translate the key event, which can in
     * turn call onPlay, onPause or the skip methods here.
     */
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Logger.debug("MediaButtonEvent");
        return super.onMediaButtonEvent(mediaButtonEvent);
    }
    @Override
    public void onSkipToPrevious() {
        listener.onSkipToPrevious();
    }

    @Override
    public void onSkipToNext() {
        listener.onSkipToNext();
    }

    @Override
    public void onStop() {
        listener.onStop();
    }
}
