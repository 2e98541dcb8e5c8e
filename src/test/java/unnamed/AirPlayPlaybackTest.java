/*
 * Connects to an AirPlayReceiver on loopback through CastManager and plays media to it with
 * StreamController2. The receiver is started once for the class, while each test builds a fresh
 * CastManager with two listeners that push device and connection events into blocking queues.
 * findReceiver, nextConnectionEvent and waitFor poll those queues or the receiver while advancing
 * the main looper in 200 ms steps, each within a 20000 ms limit. One test plays, pauses, seeks and
 * stops a video, then shows a photo; the other streams an MP3 and checks the audio packets the
 * receiver counts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDEmbedded;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import standin.airplay.AirPlayReceiver;

/**
 * Jobs 4 and 8 on AirPlay, against the receiver stand-in on loopback: the receiver found and
 * connected with its password through the device layer (CastManager), StreamController2 sends a
 * video that the receiver fetches from MediaServer and pauses, seeks and stops it, shows a photo,
 * and streams a song as ALAC audio over RAOP. (Listing and the password prompt from the screens:
 * AirPlayFromStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirPlayPlaybackTest {
    /**
     * Holds the media files of one test and is removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One receiver for the class: the app's device layer and AirPlayController live per process. */
    private static AirPlayReceiver receiver;
    private CastManager cast;
    /**
     * Filled by the listener callbacks and drained by polls with a timeout, so events that arrive
     * before the test starts reading are kept.
     */
    private final BlockingQueue<Device> found = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> connection = new LinkedBlockingQueue<>();
    private final DeviceListener2 deviceListener = new DeviceListener2() {
        public void onDeviceAdded(Device device) { found.add(device); }
        // A repeated add for a listed address comes as onDeviceRemoved (ConnectionHandler).
        public void onDeviceRemoved(Device device) { found.add(device); }
        public void onDeviceUpdated(Device device) { }
    };
    private final MediaEventListener connectionListener = new MediaEventListener() {
        // These strings are what nextConnectionEvent returns; connectedReceiver expects exactly
        // "connected" as the first one.
        public void onMediaError(Device device, ContextException e) { connection.add("error " + e.getErrorInfo()); }
        public void onMediaProgress(Device device, int progress) { connection.add("disconnected"); }
        public void onMediaCompleted(Device device) { connection.add("connected"); }
    };

    @Before
    public void setUp() throws Exception {
        // Set before each CastManager starts, pointing the property at the loopback address the
        // receiver runs on.
        System.setProperty("net.mdns.interface", "127.0.0.1");
        // Created only on the first setUp and kept for later tests; stopReceiver stops it after
        // the last one.
        if (receiver == null) {
            receiver = new AirPlayReceiver("Stand-in TV", InetAddress.getByName("127.0.0.1"), 0, 0, "secret", 30);
            receiver.start();
        }
        // A new CastManager for each test; tearDown stops it and removes both listeners, so later
        // tests do not get events from an old one.
        cast = new CastManager.Builder(RuntimeEnvironment.getApplication()).build();
        cast.addConnectionListener(deviceListener);
        cast.addDeviceListener(connectionListener);
        cast.start();
    }

    @After
    public void tearDown() {
        cast.stop();
        cast.removeConnectionListener(deviceListener);
        cast.removeDeviceListener(connectionListener);
    }

    @AfterClass
    public static void stopReceiver() {
        DNSSDEmbedded.exit();
        receiver.stop();
    }

    /** The listed receiver, once both its AirPlay and RAOP services are resolved. */
    private ManagedDevice findReceiver() throws Exception {
        // A device can be listed before both its ports are resolved, so listed is kept across
        // rounds and checked again each time; a later event with the same name replaces it.
        long end = System.currentTimeMillis() + 20000;
        ManagedDevice listed = null;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Device device = found.poll(200, TimeUnit.MILLISECONDS);
            if (device != null && "Stand-in TV".equals(device.getDeviceName())) {
                listed = (ManagedDevice) device;
            }
            AirPlayDevice airPlay = listed == null ? null : (AirPlayDevice) listed.getDevice();
            if (airPlay != null && airPlay.getAirPlayPort() > 0 && airPlay.getRaopPort() > 0) {
                return listed;
            }
        }
        throw new AssertionError("receiver not listed");
    }

    private String nextConnectionEvent() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            String event = connection.poll(200, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        // A null return makes connectedReceiver's assertEquals fail with null as the actual value.
        return null;
    }

    private ManagedDevice connectedReceiver() throws Exception {
        ManagedDevice device = findReceiver();
        // The password must match the one the receiver was created with, or the connect would not
        // report "connected".
        device.setPassword("secret");
        cast.connectDevice(device);
        assertEquals("connected", nextConnectionEvent());
        return device;
    }

    /** A local file as LocalContentSource gives it (a file:// URI). */
    private MediaInfo media(MediaType2 type, String name, String mime, byte[] content) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(type, SourceType.LOCAL,
                "file://" + file.getAbsolutePath(), mime).withTitle(name);
        // Images are built without a duration; video and audio get 30000 ms.
        return type == MediaType2.IMAGE ? builder.build() : builder.withDuration(30000).build();
    }

    private StreamController2 stream(MediaInfo media, Device device, final BlockingQueue<String> events) {
        List<Device> targets = new ArrayList<>();
        targets.add(device);
        // The tests never call a play method: once the controller is built, they wait for the
        // receiver to report playing or a photo.
        return new StreamController2(media, targets, new AudioEventListener() {
            public void onPlaybackUpdate(MediaSource2 source) { }
            public void onStatusUpdate(MediaSource2 source, PlaybackStatus state) { }
            public void onPlaybackError(MediaSource2 source, ReceiverError error) { events.add("error " + error); }
            public void onPlaybackStarted(MediaSource2 source, PlaybackStatus position) { events.add("started"); }
            public void onPlaybackPaused(MediaSource2 source, PlaybackStatus position) { events.add("paused"); }
            public void onPlaybackStopped(MediaSource2 source, PlaybackStatus position) { events.add("stopped"); }
            public void onPlaybackFinished(MediaSource2 source, PlaybackStatus position) { events.add("finished"); }
        }, 0);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The loop stops when the check passes or time runs out; the check is run once more so the
        // assertion reports the final state.
        while (!check.ok() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertTrue(what, check.ok());
    }

    @Test
    public void videoIsFetchedFromMediaServerPausedSeekedAndStoppedAndAPhotoIsShown() throws Exception {
        ManagedDevice device = connectedReceiver();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final StreamController2 video = stream(media(MediaType2.VIDEO, "movie.mp4", "video/mp4", new byte[50000]),
                device, events);
        waitFor("playing", new Check() { public boolean ok() { return receiver.getState() == AirPlayReceiver.State.PLAYING; } });
        // A play URL under /media/ and a fetched byte count equal to the 50000-byte file show the
        // receiver pulled the whole video from the app's media server.
        assertTrue(receiver.getPlayUrl(), receiver.getPlayUrl().contains("/media/"));
        assertEquals(50000, receiver.getFetchedBytes());
        // "started" must be the first playback event and arrive within 10 seconds.
        assertEquals("started", events.poll(10, TimeUnit.SECONDS));
        video.pause();
        waitFor("paused", new Check() { public boolean ok() { return receiver.getState() == AirPlayReceiver.State.PAUSED; } });
        waitFor("pause reported", new Check() { public boolean ok() { return events.contains("paused"); } });
        video.seek(12000);
        // seek takes milliseconds while the receiver reports seconds: 12000 ms becomes 12,
        // accepted within 0.5.
        waitFor("seeked", new Check() { public boolean ok() { return Math.abs(receiver.getPosition() - 12) < 0.5; } });
        video.stop();
        waitFor("stopped", new Check() { public boolean ok() { return receiver.getState() == AirPlayReceiver.State.STOPPED; } });
        waitFor("stop reported", new Check() { public boolean ok() { return events.contains("stopped"); } });

        byte[] jpeg = new byte[30000];
        jpeg[0] = (byte) 0xFF;
        jpeg[29999] = (byte) 0xD9;
        // Reuses the connected device and the same event queue; the image is built without a
        // duration.
        stream(media(MediaType2.IMAGE, "photo.jpg", "image/jpeg", jpeg), device, events);
        waitFor("photo", new Check() { public boolean ok() { return receiver.getPhotoCount() == 1; } });
        // Byte-for-byte equality shows the photo arrived unchanged.
        assertTrue(java.util.Arrays.equals(jpeg, receiver.getLastPhoto()));
    }

    @Test
    public void songStreamsAsAlacAudioToTheReceiver() throws Exception {
        ManagedDevice device = connectedReceiver();
        // About a second of silence as 40 MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, stereo).
        byte[] mp3 = new byte[40 * 417];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
        }
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        stream(media(MediaType2.AUDIO, "song.mp3", "audio/mpeg", mp3), device, events);
        // The session state, codec and volume are read only after track metadata has arrived, so
        // they are already set.
        waitFor("track info sent", new Check() { public boolean ok() { return receiver.getAudioMetadataBytes() > 0; } });
        assertEquals(AirPlayReceiver.AudioState.RECORDING, receiver.getAudioState());
        assertEquals("96 AppleLossless", receiver.getAudioCodec());
        assertEquals("-21.0", receiver.getAudioVolume());
        // The decoded PCM goes out in blocks of 352 frames, each an uncompressed ALAC frame of 1412 bytes.
        waitFor("audio received", new Check() { public boolean ok() { return receiver.getAudioPackets() >= 120; } });
        // Every packet must be 1412 bytes, so 120 packets give 169440 bytes in total.
        assertEquals(receiver.getAudioPackets() * 1412, receiver.getAudioBytes());
    }
}
