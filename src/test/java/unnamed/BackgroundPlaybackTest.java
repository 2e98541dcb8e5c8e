package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.view.KeyEvent;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaNotificationManager;
import com.selrirex.allconnect.android.services.MediaPlayerService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jupnp.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 16, background playback, on the renderer stand-in: MediaPlayerService attaches the stream's
 * MediaNotificationManager, whose controls (its broadcast actions) and a media button act on the
 * stream; with no screen shown, stopping releases the device 30 s later. AllConnectApplication's timer runs on RxJava's computation scheduler, which
 * keeps real time (not Robolectric's clock), so the test waits the 30 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSessionTransportControls.class)
public class BackgroundPlaybackTest extends RendererStreamBase {

    @Test
    public void notificationControlsActOnTheStreamAndLeavingReleasesTheDevice() throws Exception {
        final StreamToken token = streams.startStream(renderer.getAddress(), media(MediaType2.AUDIO, "song.mp3", "audio/mpeg"));
        awaitState(TransportState.PLAYING);
        awaitQueueState(token, PlaybackState.PLAYING);

        // The stream asked MediaPlayerService to load it; the service starts its notification.
        Intent load = shadowOf(application).getNextStartedService();
        while (!MediaPlayerService.class.getName().equals(load.getComponent().getClassName())) {
            load = shadowOf(application).getNextStartedService();
        }
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, load).create().startCommand(0, 1);
        await("notification controls listening", new Callable<Boolean>() {
            public Boolean call() {
                for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
                    if (wrapper.broadcastReceiver instanceof MediaNotificationManager) return true;
                }
                return false;
            }
        });

        // A remove and then a load reach the service before its background thread handles the
        // remove: the load keeps the service, five minutes later it has not stopped itself.
        ShadowLooper background = shadowOf((Looper) ReflectionHelpers.getField(service.get(), "backgroundLooper"));
        background.pause();
        shadowOf(application).clearStartedServices();
        MediaPlayerService.removeMedia(application, 0, token);
        MediaPlayerService.loadMedia(application, 0, token);
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2)
                .withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 3);
        background.idle();
        background.unPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse("service stopped itself", shadowOf(service.get()).isStoppedBySelf());

        // The platform routes controllers and media buttons to the stream's media session.
        MediaSession session = ReflectionHelpers.getField(
                AllConnectApplication.getComponent().getStreamTokens().get(token), "session");
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        ShadowSessionTransportControls.activeSession = callback;

        tap("pause", token);
        awaitState(TransportState.PAUSED_PLAYBACK);
        awaitQueueState(token, PlaybackState.PAUSED);
        tap("play", token);
        awaitState(TransportState.PLAYING);
        awaitQueueState(token, PlaybackState.PLAYING);

        // A media button (pause key) delivered to the session pauses the stream.
        assertTrue(callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))));
        shadowOf(Looper.getMainLooper()).idle();
        awaitState(TransportState.PAUSED_PLAYBACK);
        tap("play", token);
        awaitState(TransportState.PLAYING);

        // Stop from the notification while no screen is shown: the device is released after 30 s.
        tap("stop", token);
        awaitState(TransportState.STOPPED);
        final CastManager cast = AllConnectApplication.getComponent().getStreamManager();
        long stopped = System.currentTimeMillis();
        while (cast.getConnectedDevices().containsKey(renderer.getAddress()) && System.currentTimeMillis() - stopped < 40000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertFalse("device released", cast.getConnectedDevices().containsKey(renderer.getAddress()));
        assertTrue(System.currentTimeMillis() - stopped >= 29000);
    }

    /** What the notification's button sends (MediaNotificationManager's PendingIntents). */
    private void tap(String action, StreamToken token) {
        application.sendBroadcast(new Intent("com.selrirex.streambels." + action)
                .putExtra("EXTRA_NOTIFICATION_ID", token.hashCode()).setPackage(application.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
