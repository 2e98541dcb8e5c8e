/*
 * Shared setup for the renderer tests: a connected Wi-Fi state, a UpnpDevicesStandIn in a fresh
 * temporary directory, its renderer found and connected through CastManager, and the app's
 * StreamManager. The waiting helpers are bounded by wall-clock time and idle Robolectric's main
 * looper on each turn, so callbacks posted there run while the test waits. media() writes
 * 5000-byte files that fetchedBytes() reads back through the renderer's URI. queue() reads the
 * app's sticky PlaybackQueue from a stream's controller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivityStartTest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import de.greenrobot.event.EventBus;
import standin.upnp.UpnpDevicesStandIn;

/**
 * The app (its own Application and component) with the UPnP renderer stand-in found and connected
 * through CastManager, streams started through the app's StreamManager. One test per subclass: the
 * app's UPnP service and CastManager outlive a test's application and would keep the previous
 * test's renderer (gone, same name).
 */
public abstract class RendererStreamBase {
    UpnpDevicesStandIn devices;
    Application application;
    StreamManager streams;
    Device renderer;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        devices = new UpnpDevicesStandIn(java.nio.file.Files.createTempDirectory("server").toFile());
        // The devices exist before connectRenderer so the renderer can answer its searches.
        renderer = connectRenderer(application);
        streams = AllConnectApplication.getComponent().getNetworkMonitor();
    }

    @After
    public void tearDown() {
        // Only the first device set is shut down here; a test that builds another one shuts it
        // down itself.
        devices.shutdown();
    }



    /** Lets the app bind its UPnP service, finds the renderer through CastManager and connects it. */
    public static Device connectRenderer(Application application) throws Exception {
        // A bindService for that component then receives the binder of a service Robolectric
        // builds and creates here, so the app can bind without a running system.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        final CastManager cast = AllConnectApplication.getComponent().getStreamManager();
        final BlockingQueue<Device> found = new LinkedBlockingQueue<>();
        final BlockingQueue<Device> connected = new LinkedBlockingQueue<>();
        // Both listeners are added before cast.start() so no report is missed; found keeps only
        // devices named RENDERER_NAME.
        cast.addConnectionListener(new DeviceListener2() {
            public void onDeviceAdded(Device device) {
                if (UpnpDevicesStandIn.RENDERER_NAME.equals(device.getDeviceName())) found.add(device);
            }
            public void onDeviceRemoved(Device device) { }
            public void onDeviceUpdated(Device device) { }
        });
        cast.addDeviceListener(new MediaEventListener() {
            public void onMediaError(Device device, ContextException exception) { }
            public void onMediaProgress(Device device, int progress) { }
            public void onMediaCompleted(Device device) { connected.add(device); }
        });
        cast.start();
        Device renderer = null;
        // At most six searches, each waiting up to 5000 ms, so the renderer gets about 30 seconds
        // to answer before the assertion fails.
        for (int i = 0; renderer == null && i < 6; i++) {
            // As the screen's refresh does, search again until the renderer answers.
            cast.searchDeviceType(DeviceType.DLNA);
            renderer = poll(found, 5000);
        }
        assertNotNull("renderer found", renderer);
        // The connect counts as done when the listener's onMediaCompleted queues the device; 20000
        // ms are allowed.
        cast.connectDevice(renderer);
        assertNotNull("renderer connected", poll(connected, 20000));
        return renderer;
    }

    static Device poll(BlockingQueue<Device> queue, long ms) throws InterruptedException {
        // Each turn advances the main looper by 200 ms of Robolectric time, then waits up to 200
        // real milliseconds on the queue. It returns null once ms real milliseconds pass with
        // nothing queued.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Device device = queue.poll(200, TimeUnit.MILLISECONDS);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the renderer answers on jUPnP's threads). */
    void await(String what, Callable<Boolean> condition) throws Exception {
        // Gives the condition 20 seconds of real time, checking after every 100 ms of looper time
        // and sleeping 100 ms between checks. The failure message carries the renderer's state and
        // URI at the moment it gives up.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(what + " (renderer " + devices.getRenderer().getState() + " "
                + devices.getRenderer().getUri() + ")");
    }

    void awaitState(final TransportState state) throws Exception {
        await("renderer " + state, new Callable<Boolean>() {
            public Boolean call() { return devices.getRenderer().getState() == state; }
        });
    }

    /**
     * Writes 5000 zero bytes to the cache directory under the given name, replacing any earlier
     * file of that name, and titles the item with the name. Images get no duration; other types
     * get 600000 ms.
     */
    MediaInfo media(MediaType2 type, String name, String mime) throws Exception {
        File file = new File(application.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5000]);
        }
        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(type, SourceType.LOCAL,
                file.getAbsolutePath(), mime).withTitle(name);
        return type == MediaType2.IMAGE ? builder.build() : builder.withDuration(600000).build();
    }

    /** What the renderer does with the URI it was given: fetch it. */
    int fetchedBytes() throws Exception {
        // Reads the renderer's current URI to the end and returns the byte count, so a fully
        // served media() file gives 5000.
        HttpURLConnection connection = (HttpURLConnection) new URL(devices.getRenderer().getUri()).openConnection();
        int total = 0;
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
            }
        }
        return total;
    }

    /**
     * Returns the last PlaybackQueue posted as a sticky event on the stream's controller, or null
     * if none has been posted yet.
     */
    PlaybackQueue queue(StreamToken token) {
        return streams.getController(token).getStickyEvent(PlaybackQueue.class);
    }

    void awaitQueueState(final StreamToken token, final PlaybackState state) throws Exception {
        // The failure text is built once, before waiting, so it shows the queue position at the
        // start of the wait.
        await("app shows " + state + " at " + queue(token).getCurrentPosition(), new Callable<Boolean>() {
            public Boolean call() { return queue(token).getState() == state; }
        });
    }
}
