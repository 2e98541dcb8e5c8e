package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import standin.upnp.UpnpDevicesStandIn;

/**
 * The file browser screen on a media server, in the real app: the server picker's search finds
 * the media server stand-in, and the screen opened on it, with the renderer stand-in connected as
 * the session's device, lists the server's root folder; sorting by size reorders it; a tapped file
 * plays on the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserDmsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UpnpDevicesStandIn devices;
    private ServiceController<AllConnectUpnpService> controller;

    @Before
    public void setUp() throws Exception {
        File media = folder.newFolder("media");
        try (FileOutputStream out = new FileOutputStream(new File(media, "clip.mp4"))) {
            out.write(new byte[4096]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(media, "short.mp4"))) {
            out.write(new byte[512]);
        }
        devices = new UpnpDevicesStandIn(media);
        controller = Robolectric.buildService(AllConnectUpnpService.class).create();
    }

    @After
    public void tearDown() {
        UpnpHelper.upnpService = null;
        if (controller != null) {
            controller.destroy();
        }
        if (devices != null) {
            devices.shutdown();
        }
    }

    @Test
    public void mediaServerBrowsesAndSorts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CastManager cast = AllConnectApplication.getComponent().getStreamManager();
        final BlockingQueue<Device> renderers = new LinkedBlockingQueue<>();
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        cast.addConnectionListener(new DeviceListener2() {
            public void onDeviceAdded(Device device) { renderers.add(device); }
            public void onDeviceRemoved(Device device) { }
            public void onDeviceUpdated(Device device) { }
        });
        cast.addDeviceListener(new MediaEventListener() {
            public void onMediaError(Device device, ContextException exception) { events.add("error"); }
            public void onMediaProgress(Device device, int progress) { events.add("disconnected"); }
            public void onMediaCompleted(Device device) { events.add("connected"); }
        });
        cast.start();
        // The app binds its UPnP service itself (again on each restart of the binding):
        // Robolectric hands it the running service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AllConnectUpnpService.class), controller.get().onBind(new Intent()));
        UpnpHelper.getInstance(app).bindUpnpService();
        long bound = System.currentTimeMillis() + 10000;
        while (UpnpHelper.upnpService == null && System.currentTimeMillis() < bound) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("UPnP service bound", UpnpHelper.upnpService);

        final BlockingQueue<Device> servers = new LinkedBlockingQueue<>();
        DiscoveryController2 search = new DiscoveryController2(cast);
        search.showTutorial(new MediaServerDiscoveryListener() {
            public void onServerAdded(Device device) { servers.add(device); }
            public void onServerRemoved(Device device) { }
            public void onDiscoveryStarted() { }
            public void onDiscoveryStopped() { }
        });
        Device server = null;
        long end = System.currentTimeMillis() + 20000;
        while (server == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Device device = servers.poll(200, TimeUnit.MILLISECONDS);
            if (device != null && UpnpDevicesStandIn.SERVER_NAME.equals(device.getDeviceName())) {
                server = device;
            }
        }
        assertNotNull("media server found", server);
        search.hideTutorial();

        Device renderer = null;
        end = System.currentTimeMillis() + 20000;
        for (int i = 0; renderer == null && System.currentTimeMillis() < end; i++) {
            if (i % 25 == 0) {
                // As the device list's refresh does, search again until the renderer answers.
                cast.searchDeviceType(DeviceType.DLNA);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Device device = renderers.poll(200, TimeUnit.MILLISECONDS);
            if (device != null && UpnpDevicesStandIn.RENDERER_NAME.equals(device.getDeviceName())) {
                renderer = device;
            }
            // Found before this test's listener was added (the manager is one per process).
            for (Device known : cast.getAvailableDevices().values()) {
                if (renderer == null && UpnpDevicesStandIn.RENDERER_NAME.equals(known.getDeviceName())) {
                    renderer = known;
                }
            }
        }
        assertNotNull("renderer found", renderer);
        cast.connectDevice(renderer);
        String connected = null;
        end = System.currentTimeMillis() + 20000;
        while (connected == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            connected = events.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("connected", connected);

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createDmsIntent(app, renderer.getAddress(), server.getAddress())).setup().get();

        RecyclerView files = (RecyclerView) activity.findViewById(R.id.filesRecyclerView);
        List<String> shown = new ArrayList<>();
        end = System.currentTimeMillis() + 20000;
        while (!shown.contains("clip.mp4") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            files.layout(0, 0, 1080, 1920);
            shown.clear();
            collectTexts(files, shown);
        }
        assertTrue(shown.toString(), shown.contains("clip.mp4"));
        assertTrue(shown.toString(), shown.indexOf("clip.mp4") < shown.indexOf("short.mp4"));

        // Sort by size: the smaller file comes first.
        AppUtils.setSortSetting(2, app);
        Fragment browser = activity.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment");
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by_size));
        end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            files.layout(0, 0, 1080, 1920);
            shown.clear();
            collectTexts(files, shown);
        } while (!(shown.contains("clip.mp4") && shown.indexOf("short.mp4") < shown.indexOf("clip.mp4"))
                && System.currentTimeMillis() < end);
        assertTrue(shown.toString(), shown.indexOf("short.mp4") < shown.indexOf("clip.mp4"));

        // A tap on a file plays the server's own http address of it on the session's renderer.
        View row = find(files, "clip.mp4");
        while (row.getParent() != files) {
            row = (View) row.getParent();
        }
        row.performClick();
        end = System.currentTimeMillis() + 20000;
        while (!(devices.getRenderer().getState() == TransportState.PLAYING
                && String.valueOf(devices.getRenderer().getUri()).endsWith("clip.mp4"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TransportState.PLAYING, devices.getRenderer().getState());
        assertTrue(devices.getRenderer().getUri(), devices.getRenderer().getUri().startsWith("http://")
                && devices.getRenderer().getUri().contains(":" + devices.getFilePort() + "/")
                && devices.getRenderer().getUri().endsWith("clip.mp4"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
