package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.selrirex.allconnect.AllConnectUpnpService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.connectionmanager.callback.GetProtocolInfo;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.upnp.UpnpDevicesStandIn;

/**
 * The app's UPnP service (AllConnectUpnpService on the jUPnP stand-in of the Android service, with
 * its HttpURLConnection client and its own HTTP server) finds the renderer and the media server
 * stand-ins, drives the renderer (protocol info, URI, play, pause, volume) and browses the server.
 * The UPnP stack stays on the loopback interface, with multicast on it (as .ci/run sets up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpnpStandInTest {
    /**
     * Upper bound in milliseconds both for finding a device and for each single action. If a
     * device never answers, find throws an AssertionError after this long; a stalled action makes
     * run throw a TimeoutException.
     */
    private static final long WAIT_MS = 20000;

    /**
     * Gives each test a fresh folder that is deleted afterwards, so the media server lists only
     * what setUp writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpnpDevicesStandIn devices;
    private ServiceController<AllConnectUpnpService> controller;
    /**
     * The service's binder, cast to PlaybackSource; the tests reach jUPnP only through its control
     * point and registry.
     */
    private PlaybackSource upnp;

    @Before
    public void setUp() throws Exception {
        // The server's content is fixed here: two files of 4096 and 2048 zero bytes and one empty
        // subfolder. browsesTheMediaServer counts these as 2 items and 1 container.
        File media = folder.newFolder("media");
        write(new File(media, "clip.mp4"), 4096);
        write(new File(media, "song.mp3"), 2048);
        new File(media, "Photos").mkdir();
        devices = new UpnpDevicesStandIn(media);
        controller = Robolectric.buildService(AllConnectUpnpService.class).create();
        // onBind is called directly with an empty Intent; the cast fails with a ClassCastException
        // if the returned binder is not a PlaybackSource.
        upnp = (PlaybackSource) controller.get().onBind(new Intent());
    }

    @After
    public void tearDown() {
        // Both fields are null-checked because setUp may throw before assigning them, and JUnit
        // still runs the After method in that case.
        if (controller != null) {
            controller.destroy();
        }
        if (devices != null) {
            devices.shutdown();
        }
    }

    @Test
    public void findsAndDrivesTheRenderer() throws Exception {
        RemoteDevice renderer = find("MediaRenderer");
        assertEquals(UpnpDevicesStandIn.RENDERER_NAME, renderer.getDetails().getFriendlyName());
        Service avTransport = renderer.findService(new UDAServiceType("AVTransport"));
        Service renderingControl = renderer.findService(new UDAServiceType("RenderingControl"));
        Service connectionManager = renderer.findService(new UDAServiceType("ConnectionManager"));

        // Answers arrive through the callback, so each one is collected into a list and read after
        // run returns. An empty list means received was never called, and get(0) then throws.
        final List<ProtocolInfos> sinks = new ArrayList<>();
        run(new GetProtocolInfo(connectionManager) {
            @Override
            public void received(ActionInvocation invocation, ProtocolInfos sink, ProtocolInfos source) {
                sinks.add(sink);
            }

            // Left empty because run checks the invocation's failure itself once the action has
            // completed.
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        // The renderer's sink protocol list must name video/mp4, the type of the clip.mp4 URI set
        // next.
        assertTrue(sinks.get(0).toString().contains("video/mp4"));

        run(new SetAVTransportURI(avTransport, "http://127.0.0.1/clip.mp4", "") {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        run(new Play(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        assertEquals(TransportState.PLAYING, transportState(avTransport));
        assertEquals("http://127.0.0.1/clip.mp4", devices.getRenderer().getUri());

        run(new Pause(avTransport) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        assertEquals(TransportState.PAUSED_PLAYBACK, devices.getRenderer().getState());

        run(new SetVolume(renderingControl, 30) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        assertEquals(30, devices.getVolume().getLevel());
    }

    @Test
    public void browsesTheMediaServer() throws Exception {
        RemoteDevice server = find("MediaServer");
        Service contentDirectory = server.findService(new UDAServiceType("ContentDirectory"));
        final List<DIDLContent> results = new ArrayList<>();
        // Object id 0 is the ContentDirectory root. DIRECT_CHILDREN with filter * lists its
        // children with all properties, from index 0 and up to 999 entries.
        run(new Browse(contentDirectory, "0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 999L) {
            @Override
            public void received(ActionInvocation<?> invocation, DIDLContent didl) {
                results.add(didl);
            }

            // Browse requires an implementation of this method; status updates are not checked
            // here.
            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        // The root holds Photos as its one container, and clip.mp4 and song.mp3 as its two items.
        assertEquals(1, results.get(0).getContainers().size());
        assertEquals(2, results.get(0).getItems().size());
    }

    /**
     * Asks the renderer for its transport info over UPnP and returns the current state from the
     * single answer.
     */
    private TransportState transportState(Service avTransport) throws Exception {
        final List<TransportInfo> infos = new ArrayList<>();
        run(new GetTransportInfo(avTransport) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                infos.add(transportInfo);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String message) {
            }
        });
        return infos.get(0).getCurrentTransportState();
    }

    /**
     * Sends one search for the device type, then checks the registry every 100 ms until a match
     * appears or WAIT_MS has passed. The type is compared by its short name, for example
     * MediaRenderer. Only RemoteDevice instances count, so local devices are skipped, and the
     * first match found is returned.
     */
    private RemoteDevice find(String type) throws InterruptedException {
        upnp.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType(type)));
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            for (Device device : upnp.getRegistry().getDevices()) {
                if (device instanceof RemoteDevice && type.equals(device.getType().getType())) {
                    return (RemoteDevice) device;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type + " not found");
    }

    /** Runs an action and fails on a failure answer. */
    private void run(ActionCallback callback) throws Exception {
        // execute returns a Future that completes once the callback's success or failure method
        // has run. Waiting with a timeout makes a hanging action throw a TimeoutException instead
        // of blocking the test.
        upnp.getControlPoint().execute(callback).get(WAIT_MS, TimeUnit.MILLISECONDS);
        assertNotNull(callback.getActionInvocation());
        // A null failure means the device accepted the action; any error answer fails the
        // assertion here.
        assertEquals(null, callback.getActionInvocation().getFailure());
    }

    /**
     * Writes size zero bytes so that each file has a real length for the servers to report.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
