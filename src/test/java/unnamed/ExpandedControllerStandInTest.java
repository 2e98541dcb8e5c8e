/*
 * Runs the cast expanded controller activity against a SimulatedCastReceiver started for each
 * test. Two API clients connect to the same device and launch the same receiver app. The first
 * backs a CastSession registered with the shared CastContext session manager, and the second loads
 * a video through a RemoteMediaClient, whose status then reaches the session. The screen's
 * play/pause toggle and seek bar are driven and checked against the receiver's player state and
 * position, and ending the session must finish the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.ralnedex.android.gms.cast.CastDevice;
import com.ralnedex.android.gms.cast.MediaMetadata;
import com.ralnedex.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The cast expanded controller screen opens on a cast session with the receiver stand-in
 * (SimulatedCastReceiver) and its play/pause and forward buttons act on the receiver; the screen
 * closes when the session ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandedControllerStandInTest {
    /**
     * The receiver started in setUp and the CastDevice both use this ID; tearDown stops the
     * receiver by it.
     */
    private static final String DEVICE_ID = "stand-in-cast-2";
    private static final String APP_ID = "CC1AD845";

    private SimulatedCastReceiver receiver;
    private CastDevice castDevice;

    /** The screen is abstract, as apps extend it; this is the smallest such extension. */
    public static class CastControllerScreen extends ExpandedControllerActivity {
    }

    /**
     * Runs every task queued on the main looper, where connection and result callbacks are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        receiver = SimulatedCastReceiver.start(DEVICE_ID, "Stand-in Chromecast");
        castDevice = new CastDevice(DEVICE_ID, "Stand-in Chromecast", "127.0.0.1", 8009);
    }

    @After
    public void tearDown() {
        SimulatedCastReceiver.stop(DEVICE_ID);
    }

    /** An API client connected to the device, with the receiver app launched (or joined). */
    private ApiClient connectAndLaunch(final String[] sessionId) {
        ApiClient client = new ApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(CastApi.api, new CastApi.CastOptions2.Builder(castDevice, new CastApi.CastListener()).build())
                .build();
        client.connect();
        idle();
        assertTrue(client.isConnected());
        // Each call launches APP_ID on the connected client; a later call gets back the session
        // that is already running, which the test checks.
        CastApi.castSessionApi.launchApplicationLegacy(client, APP_ID, false).setResultCallback(
                new ResultCallback<CastApi.CastSessionResult>() {
                    @Override
                    public void onResult(CastApi.CastSessionResult result) {
                        sessionId[0] = result.getSessionId();
                    }
                });
        idle();
        assertNotNull(sessionId[0]);
        return client;
    }

    @Test
    public void expandedControllerOpensOnTheSessionAndItsControlsActOnIt() throws Exception {
        String[] sessionId = new String[1];
        ApiClient client = connectAndLaunch(sessionId);
        // The session wraps the first client and is registered with the shared session manager
        // before the screen is built.
        CastSession session = new CastSession(castDevice, sessionId[0]);
        session.onConnected(client);
        SessionManager sessionManager = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
        sessionManager.onSessionStarted(session);

        // Another sender loads a video; the receiver's status reaches the session too.
        String[] otherSession = new String[1];
        ApiClient other = connectAndLaunch(otherSession);
        assertEquals(sessionId[0], otherSession[0]);
        RemoteMediaClient remote = new RemoteMediaClient();
        // The remote client listens on its own namespace through the second client, so replies to
        // load and status updates come back to it.
        CastApi.castSessionApi.setMessageReceivedCallbacks(other, remote.getNamespace(), remote);
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Movie");
        remote.load(other, new com.ralnedex.android.gms.cast.MediaInfo.Builder("http://127.0.0.1:8089/movie.mp4")
                .setContentType("video/mp4").setMetadata(metadata).setStreamDuration(600000).build(), true);
        idle();
        assertEquals("PLAYING", receiver.getPlayerState());
        assertTrue(session.getMediaController().isPlaying());

        ActivityController<CastControllerScreen> controller = Robolectric.buildActivity(CastControllerScreen.class).setup();
        ExpandedControllerActivity activity = controller.get();
        idle();
        assertFalse(activity.isFinishing());
        // The end time and the seek bar's scale are the video's length.
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.end_text)).getText().toString());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        assertEquals(600000, seekBar.getMax());

        View playPause = activity.findViewById(R.id.button_play_pause_toggle);
        // Pausing must also switch the toggle's content description to the play label.
        playPause.performClick();
        idle();
        assertEquals("PAUSED", receiver.getPlayerState());
        assertTrue(session.getMediaController().isPaused());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cast_play), playPause.getContentDescription());
        // The status answered the pause, so the loading text is gone again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cast_casting_to_device, "Stand-in Chromecast"),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        playPause.performClick();
        idle();
        assertEquals("PLAYING", receiver.getPlayerState());

        // A drag of the seek bar to half seeks the receiver to half the video.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        drag.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(300, receiver.getPositionMs() / 1000);

        // Ending the session finishes the screen; the activity is then destroyed before the
        // session ends and both clients disconnect.
        sessionManager.onSessionEnded(0);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        session.onEnded();
        client.disconnect();
        other.disconnect();
    }
}
