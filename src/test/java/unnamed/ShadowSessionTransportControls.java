package unnamed;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only shim for the platform's media session service, which Robolectric does not run: a
 * controller's transport controls reach the callback of the app's active session, as the system
 * routes them on a device.
 */
@Implements(MediaController.TransportControls.class)
public class ShadowSessionTransportControls {
    /** The active session's callback (set by the test from the stream's session). */
    static MediaSession.Callback activeSession;

    @Implementation
    protected void play() {
        activeSession.onPlay();
    }

    @Implementation
    protected void pause() {
        activeSession.onPause();
    }

    @Implementation
    protected void stop() {
        activeSession.onStop();
    }

    @Implementation
    protected void skipToNext() {
        activeSession.onSkipToNext();
    }

    @Implementation
    protected void skipToPrevious() {
        activeSession.onSkipToPrevious();
    }
}
