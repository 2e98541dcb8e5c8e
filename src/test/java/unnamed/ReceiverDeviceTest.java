/*
 * Starts a ReceiverDevice of one kind on loopback and discovers it with a unicast SSDP search. A
 * ManagedDevice is built from the parsed description, and AppLauncher then connects to it. Each
 * test either checks the app-not-found error or drives playback through the CastDevice2's
 * ProtocolHandler and compares what ReceiverDevice recorded: commands, launches, volume and
 * position. Connection reports reach the test through the shared connection queue, and playback
 * reports through an Events queue. find stores the CastDevice2 in a field that tests read and
 * tearDown disconnects, so find must run before connecting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.jupnp.binding.xml.UDA10DeviceDescriptorBinderImpl;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.receiver.ReceiverDevice;

/**
 * The Fire TV / Roku / receiver-app stand-in, driven by the project's AppLauncher, CastDevice2,
 * WebSocketConnection / TcpSocketClient and MediaCommandHandler. The device is found by an SSDP
 * M-SEARCH sent straight to the stand-in (no multicast needed) and its description is read by
 * jUPnP's binder; the ManagedDevice is then built as UpnpDeviceManager builds it. The session
 * ports are the ones the code fixes: WebSocket 8095, Roku TCP 54321 and HTTP 8060.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiverDeviceTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Upper bound in milliseconds for every wait here: queue polls, the SSDP socket timeout and
     * waitFor.
     */
    private static final long WAIT = 10000;

    private ReceiverDevice receiver;
    private HttpServer media;
    /**
     * Set by find and read by the tests for the socket and protocol handler; tearDown disconnects
     * it.
     */
    private CastDevice2 castDevice;

    /**
     * Shared by every launcher in a test, so reports queue in the order the listener is called. A
     * poll that times out yields null, which fails the equality checks.
     */
    private final BlockingQueue<String> connection = new LinkedBlockingQueue<String>();
    /**
     * Turns callbacks into strings. onMediaError gives "error" plus the error info,
     * onMediaProgress gives "disconnected" plus its int, and onMediaCompleted gives "connected"
     * plus the device type, for example "connected ROKU".
     */
    private final MediaEventListener listener = new MediaEventListener() {
        @Override
        public void onMediaError(Device device, ContextException exception) {
            connection.add("error " + exception.getErrorInfo());
        }

        @Override
        public void onMediaProgress(Device device, int progress) {
            connection.add("disconnected " + progress);
        }

        @Override
        public void onMediaCompleted(Device device) {
            connection.add("connected " + device.getType());
        }
    };

    @After
    public void tearDown() {
        // WebSocketConnection sends through AsyncTask, whose completions wait on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Each field stays null when a test never creates it; for example, the app-not-found ROKU
        // test never serves media.
        if (castDevice != null) {
            castDevice.disconnect();
        }
        if (receiver != null) {
            receiver.stop();
        }
        if (media != null) {
            media.stop(0);
        }
    }

    @Test
    public void receiverAppIsFoundLaunchedAndPlaysPausesSeeksSetsVolumeAndStops() throws Exception {
        // HTTP port 0 is passed here, while the ROKU tests pass 8060 because find points the ROKU
        // device at that fixed port.
        receiver = start(ReceiverDevice.Kind.ALLCONNECT, 0);
        ManagedDevice device = find(receiver, "urn:schemas-upnp-org:device:AllConnectReceiver:1");
        assertEquals(DeviceType.ALLCONNECT_RECEIVER, device.getType());

        // A launcher with another app name hears that the app is not installed.
        AppLauncher wrongApp = new AppLauncher(listener);
        wrongApp.setAppName("NotInstalled");
        wrongApp.connect(device);
        // The failed launch arrives as an error string rather than a connect, and getLaunches
        // below shows that it recorded no launch.
        assertEquals("error " + CastError.RECEIVER_APP_NOT_FOUND, connection.poll(WAIT, TimeUnit.MILLISECONDS));

        AppLauncher launcher = new AppLauncher(listener);
        launcher.setAppName("Streambels");
        launcher.connect(device);
        assertEquals("connected ALLCONNECT_RECEIVER", connection.poll(WAIT, TimeUnit.MILLISECONDS));
        assertEquals(Collections.singletonList("Streambels"), receiver.getLaunches());
        // castDevice was set by find. After a successful connect, its socket is a connected
        // WebSocketConnection and the receiver holds an open session.
        assertTrue(castDevice.getSocket() instanceof WebSocketConnection);
        assertTrue(castDevice.getSocket().isConnected());
        assertTrue(receiver.isSessionOpen());

        ProtocolHandler player = castDevice.getProtocolHandler();
        assertTrue(player instanceof MediaCommandHandler);
        Events events = new Events();
        // Events is passed to displayImage, and the started and paused reports checked below
        // arrive in its queue.
        player.displayImage(events);

        // Load a video: the stand-in fetches it from the phone's server and plays from 5 s.
        String url = serveMedia();
        Result load = new Result();
        // The arguments, as the asserts read them, are the URL, an empty string, a 5000 ms start,
        // a 60000 ms duration, the MIME type and volume 0.4. load.ok() is checked at once, so
        // success must already be reported when playVideo returns.
        player.playVideo(url, "", 5000, 60000, "video/mp4", 0.4, load);
        assertTrue(load.ok());
        JSONObject sent = receiver.awaitCommand("loadVideo", WAIT);
        assertNotNull(sent);
        assertEquals(url, sent.getString("mediaURL"));
        assertEquals(url, receiver.getMediaUrl());
        assertEquals("video/mp4", receiver.getMimeType());
        assertEquals(0.4, receiver.getVolume(), 1e-9);
        assertEquals(60000, receiver.getDurationMs());
        assertTrue(receiver.isPlaying());
        assertEquals("started", events.next());
        assertEquals(PlaybackState.PLAYING, state(player));
        long[] progress = progress(player);
        // The position counts on from the 5000 ms start and must stay below the 60000 ms duration.
        assertTrue("position " + progress[0], progress[0] >= 5000 && progress[0] < 60000);
        assertEquals(60000, progress[1]);
        // The receiver fetches the URL itself, and status 200 with 4096 bytes shows it read the
        // whole body that serveMedia sends.
        waitFor(new Check() {
            public boolean ok() {
                return receiver.getFetchStatus() == 200 && receiver.getFetchedBytes() == 4096;
            }
        });

        // Pause ("pause" on the wire).
        player.stop(new Result());
        // The stop call above leaves the media loaded: the receiver stops playing, but resume
        // later continues the same media.
        assertNotNull(receiver.awaitCommand("pause", WAIT));
        assertEquals("paused", events.next());
        assertTrue(!receiver.isPlaying());
        assertEquals(PlaybackState.PAUSED, state(player));

        // Seek while paused: the position is exactly where it was sent.
        player.seekTo(30000, new Result());
        assertEquals(30000, receiver.awaitCommand("seek", WAIT).getLong("position"));
        // There are two waits: the first is for the receiver to apply the seek, and the second is
        // for the handler's reported position to follow it.
        waitFor(new Check() {
            public boolean ok() {
                return receiver.getPositionMs() == 30000;
            }
        });
        final ProtocolHandler seeking = player;
        waitFor(new Check() {
            public boolean ok() {
                // MediaCommandHandler adds the time since the last statusUpdate (under 1 s).
                long position = progress(seeking)[0];
                return position >= 30000 && position <= 31000;
            }
        });

        // Volume, reported back through the next statusUpdate.
        player.setVolume(0.7, new Result());
        // Volume is checked on both sides. The receiver stores 0.7 on receipt, and the handler's
        // volume reaches 0.7 only after a later statusUpdate reports it back.
        assertNotNull(receiver.awaitCommand("setVolume", WAIT));
        assertEquals(0.7, receiver.getVolume(), 1e-9);
        final ProtocolHandler p = player;
        waitFor(new Check() {
            public boolean ok() {
                return Math.abs(volume(p) - 0.7) < 1e-9;
            }
        });

        // Resume ("play"): the position moves on with the clock.
        player.resume(new Result());
        assertNotNull(receiver.awaitCommand("play", WAIT));
        assertEquals("started", events.next());
        // 300 ms of playing moves the receiver's position past the 30000 ms seek point.
        Thread.sleep(300);
        assertTrue(receiver.getPositionMs() > 30000);

        // Stop ("stopStreaming"): nothing is loaded any more.
        player.getStatus(new Result());
        // getStatus is the call that sends stopStreaming here. Afterwards the receiver has no
        // media URL and is not playing, and the handler reports paused.
        assertNotNull(receiver.awaitCommand("stopStreaming", WAIT));
        assertNull(receiver.getMediaUrl());
        assertTrue(!receiver.isPlaying());
        assertEquals("paused", events.next());
        // List equality proves that each control call sent exactly one command, in call order,
        // with nothing extra.
        assertEquals(Arrays.asList("loadVideo", "pause", "seek", "setVolume", "play", "stopStreaming"),
                receiver.getReceivedCommands());

        // Disconnect closes the session. AppLauncher reports it with the given reason, and
        // CastDevice2 reports the socket's close (as code 2) as well, in either order.
        launcher.disconnect(device, 0);
        // The set makes order irrelevant, and it equals the expected pair only if both reports
        // arrive and differ. A null from a timed-out poll breaks the match.
        Set<String> reports = new HashSet<String>();
        reports.add(connection.poll(WAIT, TimeUnit.MILLISECONDS));
        reports.add(connection.poll(WAIT, TimeUnit.MILLISECONDS));
        assertEquals(new HashSet<String>(Arrays.asList("disconnected 0", "disconnected 2")), reports);
        assertTrue(!castDevice.getSocket().isConnected());
        // The receiver's session close is waited for rather than asserted at once.
        waitFor(new Check() {
            public boolean ok() {
                return !receiver.isSessionOpen();
            }
        });
    }

    @Test
    public void fireTvIsFoundByDialTypeAndLaunchedBeforeTheSession() throws Exception {
        receiver = start(ReceiverDevice.Kind.FIRETV, 0);
        // The FIRETV kind answers the DIAL device type, which find maps to DeviceType.FIRETV after
        // checking the manufacturer.
        ManagedDevice device = find(receiver, "urn:dial-multiscreen-org:device:dial:1");
        assertEquals(DeviceType.FIRETV, device.getType());

        AppLauncher launcher = new AppLauncher(listener);
        // This kind takes its app name from setFiretvAppName, and the launch is already recorded
        // by the time the connect report is polled.
        launcher.setFiretvAppName("Streambels");
        launcher.connect(device);
        assertEquals("connected FIRETV", connection.poll(WAIT, TimeUnit.MILLISECONDS));
        assertEquals(Collections.singletonList("Streambels"), receiver.getLaunches());

        ProtocolHandler player = castDevice.getProtocolHandler();
        player.displayImage(new Events());
        // loadUrl with an image MIME type arrives as loadPhoto, which the receiver keeps as its
        // loaded command.
        player.loadUrl(serveMedia(), "image/jpeg", new Result());
        assertNotNull(receiver.awaitCommand("loadPhoto", WAIT));
        assertEquals("loadPhoto", receiver.getLoadedCommand());
        assertEquals("image/jpeg", receiver.getMimeType());
    }

    @Test
    public void rokuAppIsLookedUpLaunchedAndControlledOverTcp() throws Exception {
        // HTTP port 8060 matches the fixed port that find uses for the ROKU device URL, so the app
        // lookup and launch reach this receiver.
        receiver = start(ReceiverDevice.Kind.ROKU, 8060);
        ManagedDevice device = find(receiver, "urn:roku-com:device:player:1");
        assertEquals(DeviceType.ROKU, device.getType());

        AppLauncher launcher = new AppLauncher(listener);
        launcher.setRokuAppName("AllConnect");
        launcher.connect(device);
        assertEquals("connected ROKU", connection.poll(WAIT, TimeUnit.MILLISECONDS));
        assertEquals(Collections.singletonList("AllConnect"), receiver.getLaunches());
        // Unlike the ALLCONNECT session, this session runs over TcpSocketClient.
        assertTrue(castDevice.getSocket() instanceof TcpSocketClient);

        ProtocolHandler player = castDevice.getProtocolHandler();
        Events events = new Events();
        player.displayImage(events);
        String url = serveMedia();
        // The arguments are the URL, null, a 0 start, a 20000 ms duration, an audio MIME type,
        // volume 0.5, then title, album and artist. The request arrives as loadMusic and carries
        // the title.
        player.playVideoExtended(url, null, 0, 20000, "audio/mpeg", 0.5, "Title", "Album", "Artist", new Result());
        assertEquals("Title", receiver.awaitCommand("loadMusic", WAIT).getString("title"));
        assertEquals(url, receiver.getMediaUrl());
        assertEquals("started", events.next());

        player.seekTo(12000, new Result());
        assertNotNull(receiver.awaitCommand("seek", WAIT));
        player.setVolume(0.2, new Result());
        assertNotNull(receiver.awaitCommand("setVolume", WAIT));
        assertEquals(0.2, receiver.getVolume(), 1e-9);
        player.stop(new Result());
        assertNotNull(receiver.awaitCommand("pause", WAIT));
        assertEquals("paused", events.next());
        // The seek set 12000 ms and playback continued until the pause, so the paused position
        // cannot be earlier.
        assertTrue(receiver.getPositionMs() >= 12000);
        player.getStatus(new Result());
        assertNotNull(receiver.awaitCommand("stopStreaming", WAIT));
        assertNull(receiver.getMediaUrl());
    }

    @Test
    public void rokuWithoutTheWantedAppReportsAppNotFound() throws Exception {
        receiver = start(ReceiverDevice.Kind.ROKU, 8060);
        ManagedDevice device = find(receiver, "urn:roku-com:device:player:1");

        // The Roku lists only its own app, so a launcher wanting another one hears it is missing.
        AppLauncher launcher = new AppLauncher(listener);
        launcher.setRokuAppName("NotInstalled");
        launcher.connect(device);
        assertEquals("error " + CastError.RECEIVER_APP_NOT_FOUND, connection.poll(WAIT, TimeUnit.MILLISECONDS));
        // A failed app lookup leads to no launch attempt.
        assertTrue(receiver.getLaunches().isEmpty());
    }

    // ---- helpers ----

    private static ReceiverDevice start(ReceiverDevice.Kind kind, int httpPort) throws Exception {
        // Binding port 0 lets the system pick a free loopback UDP port. The socket is closed at
        // once so that ReceiverDevice can bind the same number for SSDP.
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int ssdpPort = probe.getLocalPort();
        probe.close();
        ReceiverDevice r = new ReceiverDevice(kind, "Living room " + kind, InetAddress.getByName("127.0.0.1"),
                httpPort, 8095, 54321, ssdpPort, ReceiverDevice.defaultAppName(kind), 300000, 200);
        r.start();
        return r;
    }

    /**
     * Searches for the device type, reads the description the answer points at and builds the
     * ManagedDevice the way UpnpDeviceManager.DeviceDiscoveryListener.addDevice does.
     */
    private ManagedDevice find(ReceiverDevice r, String deviceType) throws Exception {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // If no answer comes within WAIT, receive throws SocketTimeoutException and the test
        // fails.
        s.setSoTimeout((int) WAIT);
        // The ST line carries the wanted device type. The packet goes by unicast to the receiver's
        // SSDP port, while the HOST line still names the usual multicast address.
        byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + deviceType + "\r\n\r\n").getBytes(UTF8);
        s.send(new DatagramPacket(search, search.length, new InetSocketAddress("127.0.0.1", r.getSsdpPort())));
        DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
        s.receive(answer);
        s.close();
        String text = new String(answer.getData(), 0, answer.getLength(), UTF8);
        assertTrue(text, text.startsWith("HTTP/1.1 200 OK"));
        assertEquals(deviceType, header(text, "ST"));
        URL location = new URL(header(text, "LOCATION"));
        String usn = header(text, "USN");
        // The USN has the form uuid:<id>::<type>, so the UDN is the text between uuid: and the
        // first ::. For example, uuid:1234::urn:x gives 1234.
        UDN udn = UDN.valueOf(usn.substring("uuid:".length(), usn.indexOf("::")));

        // 1800 is the max age in seconds, and the descriptor URL is the LOCATION from the answer.
        RemoteDevice rd = new RemoteDevice(new RemoteDeviceIdentity(udn, 1800, location, null, InetAddress.getByName("127.0.0.1")));
        // describe parses the fetched XML and returns the RemoteDevice with its type, details and
        // root flag filled in.
        rd = new UDA10DeviceDescriptorBinderImpl().describe(rd, read(location));
        assertEquals(deviceType, rd.getType().toString());
        assertTrue(rd.isRoot());
        String id = rd.getIdentity().getUdn().getIdentifierString();
        String manufacturer = rd.getDetails().getManufacturerDetails().getManufacturer();
        ManagedDevice device;
        if (deviceType.contains("AllConnectReceiver")) {
            castDevice = new CastDevice2(rd, rd.getIdentity().getDescriptorURL(), DeviceType.ALLCONNECT_RECEIVER);
            device = new ManagedDevice(DeviceType.ALLCONNECT_RECEIVER, id, castDevice);
        } else if (deviceType.contains("dial")) {
            assertTrue(manufacturer.contains("Amazon"));
            castDevice = new CastDevice2(rd, rd.getIdentity().getDescriptorURL(), DeviceType.FIRETV);
            // Only the FIRETV ManagedDevice gets the manufacturer, which was checked just above.
            device = new ManagedDevice(DeviceType.FIRETV, id, manufacturer, castDevice);
        } else {
            castDevice = new CastDevice2(rd, new URL("http", rd.getIdentity().getDescriptorURL().getHost(), 8060, ""), DeviceType.ROKU);
            device = new ManagedDevice(DeviceType.ROKU, id, castDevice);
        }
        // The ManagedDevice must wrap the same CastDevice2 held in the field, because tests read
        // the socket and handler through that field.
        assertSame(castDevice, device.getDevice());
        return device;
    }

    /** A phone-side media server with one 4 KB file. */
    private String serveMedia() throws Exception {
        // The server is created once per test and reused, and tearDown stops it.
        if (media == null) {
            // Port 0 picks a free port, and a backlog of 0 means the system default.
            media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            // Every path under /media gets 200 and 4096 zero bytes, whatever file name is asked
            // for.
            media.createContext("/media", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws java.io.IOException {
                    byte[] body = new byte[4096];
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(body);
                    os.close();
                }
            });
            media.start();
        }
        return "http://127.0.0.1:" + media.getAddress().getPort() + "/media/clip.mp4";
    }

    private static String read(URL url) throws Exception {
        InputStream in = url.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), UTF8);
    }

    private static String header(String msg, String name) {
        for (String line : msg.split("\r\n")) {
            int c = line.indexOf(':');
            // c > 0 skips lines with no colon, such as the status line, and lines that start with
            // one.
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) {
                return line.substring(c + 1).trim();
            }
        }
        return null;
    }

    /**
     * Reads the playback state through the listener given to setMuted, and the one-element array
     * lets the anonymous listener store it. The result is null if the listener was not called
     * before setMuted returned.
     */
    private static PlaybackState state(ProtocolHandler player) {
        final PlaybackState[] out = new PlaybackState[1];
        player.setMuted(new PlaybackStateListener() {
            @Override
            public void onPlaybackStateChanged(PlaybackState state) {
                out[0] = state;
            }
        }, new Result());
        return out[0];
    }

    /**
     * Works like state but through pauseMedia's listener, returning position and duration in ms,
     * or zeros if no callback ran.
     */
    private static long[] progress(ProtocolHandler player) {
        final long[] out = new long[2];
        player.pauseMedia(new ProgressListener() {
            @Override
            public void onProgress(long position, long duration) {
                out[0] = position;
                out[1] = duration;
            }
        }, new Result());
        return out;
    }

    /**
     * Reads the volume through stopMedia's listener, and gives 0.0 if no callback ran before the
     * call returned.
     */
    private static double volume(ProtocolHandler player) {
        final double[] out = new double[1];
        player.stopMedia(new VolumeListener() {
            @Override
            public void onVolumeChanged(double volume) {
                out[0] = volume;
            }
        }, new Result());
        return out[0];
    }

    interface Check {
        boolean ok();
    }

    /**
     * Polls every 20 ms and fails with "timed out" once WAIT has passed and the check is still
     * false.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * ok stays null until a callback runs, and ok() is true only after onSuccess. volatile makes a
     * write from a callback thread visible to the test thread.
     */
    static final class Result implements ErrorCallback {
        private volatile Boolean ok;

        @Override
        public void onSuccess() {
            ok = true;
        }

        @Override
        public void onError(int code, String description) {
            ok = false;
        }

        boolean ok() {
            return Boolean.TRUE.equals(ok);
        }
    }

    /** What MediaCommandHandler reports from the stand-in's statusUpdates. */
    static final class Events implements AudioEventListener {
        private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        /**
         * Returns null if nothing arrives within WAIT, and that null fails the equality checks.
         */
        String next() throws InterruptedException {
            return queue.poll(WAIT, TimeUnit.MILLISECONDS);
        }

        /**
         * Plain playback updates and status updates are not queued, so next() sees only start,
         * pause, stop, finish and error reports.
         */
        @Override
        public void onPlaybackUpdate(MediaSource2 source) {
        }

        @Override
        public void onStatusUpdate(MediaSource2 source, PlaybackStatus state) {
        }

        @Override
        public void onPlaybackError(MediaSource2 source, ReceiverError error) {
            queue.add("error");
        }

        @Override
        public void onPlaybackStarted(MediaSource2 source, PlaybackStatus position) {
            queue.add("started");
        }

        @Override
        public void onPlaybackPaused(MediaSource2 source, PlaybackStatus position) {
            queue.add("paused");
        }

        @Override
        public void onPlaybackStopped(MediaSource2 source, PlaybackStatus position) {
            queue.add("stopped");
        }

        @Override
        public void onPlaybackFinished(MediaSource2 source, PlaybackStatus position) {
            queue.add("finished");
        }
    }
}
