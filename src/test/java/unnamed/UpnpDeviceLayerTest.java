/*
 * Exercises the app's device layer against UpnpDevicesStandIn. setUp writes one 4096-byte clip
 * into a temporary media folder and stores the binder of a Robolectric-built AllConnectUpnpService
 * in UpnpHelper's static upnpService. tearDown clears that field, destroys the service and shuts
 * the devices down. The first test drives UpnpDeviceManager, DlnaDevice and ContentBrowser
 * directly. The second leaves the service unbound and starts CastManager, then delivers the binder
 * through UpnpHelper's own connection; after that it connects and disconnects the renderer and
 * searches for the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.upnp.UpnpDevicesStandIn;

/**
 * The device layer on the UPnP stand-ins: UpnpDeviceManager reports the renderer to DeviceListener2
 * and the media server to ServerListener as ManagedDevices; DlnaDevice fetches the renderer's
 * protocol info; ContentBrowser lists the server's root; CastManager lists, connects and
 * disconnects the renderer; the server picker's search (DiscoveryController2) finds the server;
 * all on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpnpDeviceLayerTest {
    /**
     * A fresh folder per test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpnpDevicesStandIn devices;
    private ServiceController<AllConnectUpnpService> controller;

    @Before
    public void setUp() throws Exception {
        File media = folder.newFolder("media");
        // One clip, the single item the first test expects when browsing the server's root.
        try (FileOutputStream out = new FileOutputStream(new File(media, "clip.mp4"))) {
            out.write(new byte[4096]);
        }
        devices = new UpnpDevicesStandIn(media);
        controller = Robolectric.buildService(AllConnectUpnpService.class).create();
        // The bound service, as UpnpHelper's connection stores it.
        UpnpHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The binder is stored as a PlaybackSource in the static field, which the second test
        // clears again when it needs the unbound path.
        UpnpHelper.upnpService = (PlaybackSource) controller.get().onBind(new Intent());
    }

    @After
    public void tearDown() {
        // Cleared first so a later test does not start with this test's service, which is
        // destroyed next. The null checks cover a setUp that failed part-way.
        UpnpHelper.upnpService = null;
        if (controller != null) {
            controller.destroy();
        }
        if (devices != null) {
            devices.shutdown();
        }
    }

    @Test
    public void findsRendererAndServerAndFetchesProtocolInfo() throws Exception {
        final BlockingQueue<Device> renderers = new LinkedBlockingQueue<>();
        final BlockingQueue<Device> servers = new LinkedBlockingQueue<>();
        // Renderers arrive through the DeviceListener2 and media servers through the
        // ServerListener, each into its own queue, after enableRenderers and enableMediaServers.
        UpnpDeviceManager manager = new UpnpDeviceManager(new DeviceListener2() {
            public void onDeviceAdded(Device device) { renderers.add(device); }
            public void onDeviceRemoved(Device device) { }
            public void onDeviceUpdated(Device device) { }
        }, new ServerListener() {
            public void onServerAdded(Device device) { servers.add(device); }
            public void onServerRemoved(Device device) { }
        });
        manager.enableRenderers();
        manager.enableMediaServers();
        // poll skips devices with other names and throws after 20 seconds, so a failure names the
        // missing device.
        Device renderer = poll(renderers, UpnpDevicesStandIn.RENDERER_NAME);
        Device server = poll(servers, UpnpDevicesStandIn.SERVER_NAME);
        assertEquals(DeviceType.DLNA, renderer.getType());
        assertEquals(DeviceType.MEDIASERVER, server.getType());

        // The reported renderer is a ManagedDevice wrapping the DlnaDevice, whose protocol info is
        // fetched directly.
        DlnaDevice dlna = (DlnaDevice) ((ManagedDevice) renderer).getDevice();
        final BlockingQueue<Device> done = new LinkedBlockingQueue<>();
        dlna.fetchProtocolInfo(new MediaEventListener() {
            public void onMediaError(Device device, ContextException exception) { }
            public void onMediaProgress(Device device, int progress) { }
            public void onMediaCompleted(Device device) { done.add(device); }
        }, renderer);
        // onMediaCompleted signals that the fetch finished; only then are the supported types and
        // the protocol info checked.
        assertNotNull(done.poll(20, TimeUnit.SECONDS));
        assertTrue(dlna.getSupportedMediaTypes().contains(MediaType2.VIDEO));
        assertNotNull(dlna.getProtocolInfo());

        final BlockingQueue<DirectoryInfo> dirs = new LinkedBlockingQueue<>();
        // A copy-on-write list, because browse callbacks may arrive on another thread while the
        // test reads it.
        final List<MediaInfo> items = new CopyOnWriteArrayList<>();
        ContentBrowser.getInstance().browseRoot(new MediaListener() {
            public void onMediaInfo(MediaInfo info) { items.add(info); }
            public void onError(int errorId) { }
        }, new DirectoryListener() {
            public void onDirectoryInfo(DirectoryInfo info) { dirs.add(info); }
            public void onError(int errorId) { }
        }, server);
        // Waits for the root's DirectoryInfo, then expects exactly the one clip written in setUp
        // among the items.
        assertNotNull(dirs.poll(20, TimeUnit.SECONDS));
        assertEquals(1, items.size());
    }

    @Test
    public void connectsAndDisconnectsTheRendererThroughCastManager() throws Exception {
        // The service arrives through UpnpHelper's own connection, which then runs the searches
        // queued while it was unbound.
        UpnpHelper.upnpService = null;
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        final BlockingQueue<Device> found = new LinkedBlockingQueue<>();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        DeviceListener2 deviceListener = new DeviceListener2() {
            public void onDeviceAdded(Device device) { found.add(device); }
            public void onDeviceRemoved(Device device) { }
            public void onDeviceUpdated(Device device) { }
        };
        // The listener records a connect from onMediaCompleted, a disconnect from onMediaProgress
        // and an error from onMediaError, so the polls below read connection events as strings.
        MediaEventListener connectionListener = new MediaEventListener() {
            public void onMediaError(Device device, ContextException exception) { events.add("error"); }
            public void onMediaProgress(Device device, int progress) { events.add("disconnected"); }
            public void onMediaCompleted(Device device) { events.add("connected"); }
        };
        // CastManager is one per process: an earlier test may have built it already.
        CastManager cast = new CastManager.Builder(app).build();
        // Listeners go in before start so nothing reported at start-up is missed.
        cast.addConnectionListener(deviceListener);
        cast.addDeviceListener(connectionListener);
        cast.start();
        // The binder reaches UpnpHelper through the ServiceConnection it creates itself, as a real
        // bind would deliver it.
        UpnpHelper.getInstance(app).createServiceConnection().onServiceConnected(
                new android.content.ComponentName(app, AllConnectUpnpService.class),
                controller.get().onBind(new Intent()));
        Device renderer = null;
        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper so callbacks posted there run, then waits up to 200 ms for a
        // device, for at most 20 seconds in all; devices with other names are skipped.
        while (renderer == null && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Device device = found.poll(200, TimeUnit.MILLISECONDS);
            if (device != null && UpnpDevicesStandIn.RENDERER_NAME.equals(device.getDeviceName())) {
                renderer = device;
            }
        }
        assertNotNull("renderer listed", renderer);
        // CastManager must hand back the same object when the renderer is looked up by its
        // address.
        assertEquals(renderer, cast.getDevice(renderer.getAddress()));
        cast.connectDevice(renderer);
        assertEquals("connected", events.poll(20, TimeUnit.SECONDS));
        assertTrue(renderer.isConnected());
        assertTrue(cast.getConnectedDevices().containsKey(renderer.getAddress()));
        cast.disconnectDevice(renderer);
        assertEquals("disconnected", events.poll(20, TimeUnit.SECONDS));
        // No connected devices may remain, since this test connected only the renderer.
        assertTrue(cast.getConnectedDevices().isEmpty());
        // Stopping and removing both listeners keeps this test's listeners off the shared
        // CastManager for later tests.
        cast.stop();
        cast.removeConnectionListener(deviceListener);
        cast.removeDeviceListener(connectionListener);

        // The server picker's search (DmsManager's TutorialCallback) finds the media server.
        final BlockingQueue<Device> servers = new LinkedBlockingQueue<>();
        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        // The server search runs through the same CastManager and is started by showTutorial with
        // a MediaServerDiscoveryListener.
        DiscoveryController2 serverSearch = new DiscoveryController2(cast);
        serverSearch.showTutorial(new MediaServerDiscoveryListener() {
            public void onServerAdded(Device device) { servers.add(device); }
            public void onServerRemoved(Device device) { }
            public void onDiscoveryStarted() { states.add("started"); }
            public void onDiscoveryStopped() { states.add("stopped"); }
        });
        Device server = null;
        end = System.currentTimeMillis() + 20000;
        while (server == null && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Device device = servers.poll(200, TimeUnit.MILLISECONDS);
            if (device != null && UpnpDevicesStandIn.SERVER_NAME.equals(device.getDeviceName())) {
                server = device;
            }
        }
        assertNotNull("media server found", server);
        assertEquals(DeviceType.MEDIASERVER, server.getType());
        // poll without a timeout: started must already have been reported by the time the server
        // was found.
        assertEquals("started", states.poll());
        serverSearch.hideTutorial();
        // Idling runs anything hideTutorial left on the main looper, so stopped is in the queue
        // before the non-blocking poll.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("stopped", states.poll());
    }


    /**
     * Waits up to 20 seconds of real time in one-second polls, discarding devices whose name
     * differs, and throws an AssertionError naming the device if none matches.
     */
    private static Device poll(BlockingQueue<Device> queue, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Device device = queue.poll(1, TimeUnit.SECONDS);
            if (device != null && name.equals(device.getDeviceName())) {
                return device;
            }
        }
        throw new AssertionError(name + " not found");
    }
}
