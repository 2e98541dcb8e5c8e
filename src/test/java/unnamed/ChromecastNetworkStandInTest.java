/*
 * Drives ChromecastManager, ChromecastController and ChromecastDiscoveryManager against a
 * CastReceiverStandIn that listens on a real loopback socket. Replies therefore come from other
 * threads, so each step polls through waitUntil, which advances the main looper and then sleeps in
 * real time, rather than idling once. The address test builds its device by hand from host and
 * port; the mDNS test finds the device only through discovery. Both tests keep the receiver in the
 * standIn field so tearDown can stop it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralnedex.android.gms.cast.CastDevice;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cast.CastReceiverStandIn;

/**
 * The Chromecast path against the network cast stand-in (standin.cast.CastReceiverStandIn on
 * 127.0.0.1): reached over TCP by its address, and found by mDNS with multicast on loopback
 * ({@code ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo}, as .ci/run does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromecastNetworkStandInTest {
    /**
     * The receiver records this URL as its loaded content id, and the test checks that value after
     * playback starts.
     */
    private static final String MEDIA_URL = "http://127.0.0.1:8089/clip.mp4";
    private CastReceiverStandIn standIn;

    /**
     * Stops the receiver even when a test fails, so its socket and announcement do not leak into
     * later tests.
     */
    @After
    public void tearDown() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time; the main looper's own clock moves 100 ms per
        // round on top of it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The real sleep gives the socket threads time to deliver replies between rounds.
            Thread.sleep(50);
        }
        // Rechecks once after the deadline, so a condition that was met late still passes and one
        // that was not fails with this message.
        assertTrue("condition not reached in time", condition.call());
    }

    @Test
    public void reachedByAddressItPlaysPausesSeeksAndStops() throws Exception {
        // Port 0 lets the socket pick a free port, which is why the device below reads it back
        // with getPort.
        standIn = new CastReceiverStandIn("net-cast-1", "Network Chromecast", InetAddress.getByName("127.0.0.1"), 0);
        standIn.start(false);
        final SimulatedCastReceiver receiver = standIn.getReceiver();
        final ChromecastStandInTest.Events events = new ChromecastStandInTest.Events();
        // Building the CastDevice from the loopback host and the real port skips discovery, so
        // this test only needs TCP.
        final ManagedDevice device = new ManagedDevice(DeviceType.CHROMECAST, "Network Chromecast",
                new CastDeviceSession(new CastDevice("net-cast-1", "Network Chromecast", "127.0.0.1", standIn.getPort())));
        ChromecastManager manager = new ChromecastManager(events, RuntimeEnvironment.getApplication());

        manager.connectDevice(device);
        // Waits for either a connect or an error, so a failed connect ends the wait early and the
        // next assertion prints the errors.
        waitUntil(() -> !events.connected.isEmpty() || !events.errors.isEmpty());
        assertTrue(events.errors.toString(), events.errors.isEmpty());
        assertEquals("CC1AD845", receiver.getRunningAppId());

        final ChromecastStandInTest.Stream stream = new ChromecastStandInTest.Stream(
                new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.ONLINE, MEDIA_URL, "video/mp4").withDuration(300000).build());
        final ChromecastController controller = ChromecastController.getInstance();
        final StreamController2 source = stream.play(device, 0);
        // The stream's state changes only when getStatus reports it, so each poll calls getStatus
        // again before checking.
        waitUntil(() -> {
            controller.getStatus(device, stream);
            return stream.state == PlaybackState.PLAYING;
        });
        assertEquals(MEDIA_URL, receiver.getLoadedContentId());

        controller.pause(source, device);
        waitUntil(() -> "PAUSED".equals(receiver.getPlayerState()));
        controller.seek(source, device, 42000);
        waitUntil(() -> receiver.getPositionMs() == 42000);
        controller.setVolume(source, device, 25);
        // The controller takes volume as 0 to 100 and the receiver stores a fraction, so 25 should
        // become 0.25, compared with a small tolerance.
        waitUntil(() -> Math.abs(receiver.getVolume() - 0.25) < 1e-9);
        // Checks the reverse direction too: reading the volume back through the controller should
        // give 25 on the stream.
        waitUntil(() -> {
            controller.getVolume(device, stream);
            return stream.volume == 25;
        });
        controller.stop(source, device);
        // A stop clears the receiver's loaded content id.
        waitUntil(() -> receiver.getLoadedContentId() == null);

        manager.disconnectDevice(device, 0);
        waitUntil(() -> receiver.getRunningAppId() == null);
        // After disconnecting, the session no longer holds an API client.
        assertNull(((CastDeviceSession) device.getDevice()).getApiClient());
    }

    @Test
    public void foundByMdnsOnTheNetwork() throws Exception {
        // Discovery browses mDNS only on the loopback address, where the receiver announces
        // itself.
        System.setProperty("net.mdns.interface", "127.0.0.1");
        standIn = new CastReceiverStandIn("net-cast-2", "Announced Chromecast", InetAddress.getByName("127.0.0.1"), 0);
        standIn.start(true);
        final ChromecastStandInTest.Events events = new ChromecastStandInTest.Events();
        ChromecastDiscoveryManager discovery = new ChromecastDiscoveryManager(events, RuntimeEnvironment.getApplication());
        discovery.startDiscovery();
        waitUntil(() -> {
            for (Device d : events.added) {
                // A discovered device's address is the receiver's id, not its IP.
                if ("net-cast-2".equals(d.getAddress())) {
                    return true;
                }
            }
            return false;
        });
        discovery.stopDiscovery();
    }
}
