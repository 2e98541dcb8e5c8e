/*
 * Tests the Chromecast layer against SimulatedCastReceiver, which runs in process and is reached
 * through discovery. Each test starts a receiver under one id in setUp and stops it in tearDown.
 * Because everything runs on the main looper, a single idle after each action is enough before the
 * receiver's state is read. Events and Stream record what the device layer and the controller
 * report; the network test reuses them. The controller's getters do not return values; they push
 * them into the Stream through its callbacks, so each check calls a getter first and then reads a
 * field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Chromecast path against the cast receiver stand-in (SimulatedCastReceiver): discovery
 * through the MediaRouter stand-in lists it, connecting launches the receiver app, and load,
 * pause, seek, volume and stop change the state the receiver reports. A plain Application keeps
 * the test to the Chromecast layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromecastStandInTest {
    /**
     * The receiver is started and stopped under this id, and discovery reports it back as the
     * device address.
     */
    private static final String DEVICE_ID = "stand-in-cast-1";
    private static final String MEDIA_URL = "http://127.0.0.1:8089/movie.mp4";

    /**
     * Assigned again for every test in setUp; the tests read its player state, position, volume
     * and app id as what the device actually saw.
     */
    private SimulatedCastReceiver receiver;

    /** Records the device layer's callbacks. */
    static final class Events implements DeviceListener2, MediaEventListener {
        /**
         * Every device discovery reports, in order; discover expects exactly one.
         */
        final List<Device> added = new ArrayList<>();
        /**
         * Filled by onMediaCompleted, which the tests use as the sign that a connect succeeded.
         */
        final List<Device> connected = new ArrayList<>();
        /**
         * Holds the codes passed to onMediaProgress; the control test expects one entry after
         * disconnecting.
         */
        final List<Integer> removedCodes = new ArrayList<>();
        /**
         * Connection and media errors; the vanished-device test expects exactly one.
         */
        final List<ContextException> errors = new ArrayList<>();

        @Override public void onDeviceAdded(Device device) { added.add(device); }
        @Override public void onDeviceRemoved(Device device) { }
        @Override public void onDeviceUpdated(Device device) { }
        @Override public void onMediaError(Device device, ContextException e) { errors.add(e); }
        @Override public void onMediaProgress(Device device, int code) { removedCodes.add(code); }
        @Override public void onMediaCompleted(Device device) { connected.add(device); }
    }

    /** Listens to a StreamController2 and takes the state the controller reports. */
    static final class Stream implements PlaybackListener2, AudioEventListener {
        final MediaInfo media;
        PlaybackState state;
        /**
         * Each -1 means the controller has not reported that value yet.
         */
        long position = -1;
        long duration = -1;
        int volume = -1;
        /**
         * A Boolean object, so null means no mute state was reported; unboxing it in assertFalse
         * throws if getMute never answered.
         */
        Boolean muted;

        Stream(MediaInfo media) { this.media = media; }

        @Override public void onStatusChanged(PlaybackState s) { state = s; }
        @Override public void onDurationChanged(long d) { duration = d; }
        @Override public void onPositionChanged(long p) { position = p; }
        @Override public void onMuteChanged(boolean m) { muted = m; }
        @Override public void onVolumeChanged(int v) { volume = v; }
        @Override public void onStatusUpdate(MediaSource2 m, PlaybackStatus s) { }
        @Override public void onPlaybackError(MediaSource2 m, ReceiverError e) { }
        @Override public void onPlaybackStarted(MediaSource2 m, PlaybackStatus s) { }
        @Override public void onPlaybackPaused(MediaSource2 m, PlaybackStatus s) { }
        @Override public void onPlaybackStopped(MediaSource2 m, PlaybackStatus s) { }
        @Override public void onPlaybackFinished(MediaSource2 m, PlaybackStatus s) { }
        @Override public void onPlaybackUpdate(MediaSource2 m) { }

        /** A stream controller on the device with this listener; it loads the media from the position. */
        StreamController2 play(Device device, long position) {
            // Wraps the device in a new ArrayList so the controller gets a list it can change,
            // which Arrays.asList alone would not give.
            return new StreamController2(media, new ArrayList<>(Arrays.asList(device)), this, position);
        }
    }

    /**
     * Runs the main looper's queued tasks without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // The MediaRouter stand-in also browses mDNS; runs keep it on this machine.
        System.setProperty("net.mdns.interface", "127.0.0.1");
        receiver = SimulatedCastReceiver.start(DEVICE_ID, "Stand-in Chromecast");
    }

    @After
    public void tearDown() {
        // Safe to call after connectingToAVanishedDeviceReportsAnError has already stopped this
        // id.
        SimulatedCastReceiver.stop(DEVICE_ID);
    }

    /**
     * Starts discovery, idles so the receiver is found, then stops and idles again so stop
     * callbacks are delivered before counting. The cast holds because the discovery layer adds
     * ManagedDevice instances.
     */
    private ManagedDevice discover(Events events) {
        ChromecastDiscoveryManager discovery = new ChromecastDiscoveryManager(events, RuntimeEnvironment.getApplication());
        discovery.startDiscovery();
        idle();
        discovery.stopDiscovery();
        idle();
        assertEquals(1, events.added.size());
        return (ManagedDevice) events.added.get(0);
    }

    @Test
    public void discoveryListsTheStandInDevice() {
        ManagedDevice device = discover(new Events());
        assertEquals(DeviceType.CHROMECAST, device.getType());
        assertEquals("Stand-in Chromecast", device.getDeviceName());
        assertEquals(DEVICE_ID, device.getAddress());
    }

    @Test
    public void connectLaunchesTheReceiverAppAndControlsChangeItsState() throws Exception {
        Events events = new Events();
        ManagedDevice device = discover(events);
        ChromecastManager manager = new ChromecastManager(events, RuntimeEnvironment.getApplication());

        manager.connectDevice(device);
        idle();
        assertTrue(events.errors.toString(), events.errors.isEmpty());
        assertEquals(1, events.connected.size());
        // The receiver reports the app id that connecting launched.
        assertEquals("CC1AD845", receiver.getRunningAppId());

        Stream stream = new Stream(new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.ONLINE, MEDIA_URL, "video/mp4")
                .withTitle("Movie").withDuration(600000).build());
        ChromecastController controller = ChromecastController.getInstance();

        // Starting at 5000 ms; the position check below accepts anything from that point on,
        // because playback may already have advanced.
        StreamController2 source = stream.play(device, 5000);
        idle();
        assertEquals(MEDIA_URL, receiver.getLoadedContentId());
        assertEquals("PLAYING", receiver.getPlayerState());
        controller.getStatus(device, stream);
        assertEquals(PlaybackState.PLAYING, stream.state);
        controller.getPosition(device, stream);
        // The duration comes from the MediaInfo, 600000 ms, as echoed back by the receiver.
        assertEquals(600000, stream.duration);
        assertTrue(stream.position >= 5000);

        controller.pause(source, device);
        idle();
        assertEquals("PAUSED", receiver.getPlayerState());
        controller.getStatus(device, stream);
        assertEquals(PlaybackState.PAUSED, stream.state);

        controller.seek(source, device, 20000);
        idle();
        // The seek lands exactly: 20000 ms on the receiver and the same value when read back
        // through getPosition.
        assertEquals(20000, receiver.getPositionMs());
        controller.getPosition(device, stream);
        assertEquals(20000, stream.position);

        controller.setVolume(source, device, 40);
        idle();
        // Volume 40 becomes 0.4 on the receiver and reads back as 40.
        assertEquals(0.4, receiver.getVolume(), 1e-9);
        controller.getVolume(device, stream);
        assertEquals(40, stream.volume);
        controller.getMute(device, stream);
        assertFalse(stream.muted);

        controller.play(source, device);
        idle();
        assertEquals("PLAYING", receiver.getPlayerState());
        // Resuming after pause and seek leaves the media unfinished.
        assertFalse(controller.isFinished(device));

        controller.stop(source, device);
        idle();
        assertNull(receiver.getLoadedContentId());
        // Stopping clears the content and sets the receiver to IDLE, which the controller then
        // reports as STOPPED.
        assertEquals("IDLE", receiver.getPlayerState());
        controller.getStatus(device, stream);
        assertEquals(PlaybackState.STOPPED, stream.state);

        manager.disconnectDevice(device, 0);
        idle();
        assertNull(receiver.getRunningAppId());
        // Disconnecting makes exactly one onMediaProgress call.
        assertEquals(1, events.removedCodes.size());
        assertNull(((CastDeviceSession) device.getDevice()).getApiClient());
    }

    @Test
    public void connectingToAVanishedDeviceReportsAnError() {
        Events events = new Events();
        ManagedDevice device = discover(events);
        // The receiver disappears after discovery but before connecting, so the device object is
        // still known while nothing answers.
        SimulatedCastReceiver.stop(DEVICE_ID);
        ChromecastManager manager = new ChromecastManager(events, RuntimeEnvironment.getApplication());
        manager.connectDevice(device);
        idle();
        // The connect reports one error and no connect event, and the device keeps its CastDevice.
        assertTrue(events.connected.isEmpty());
        assertEquals(1, events.errors.size());
        assertNotNull(device.getDevice());
    }
}
