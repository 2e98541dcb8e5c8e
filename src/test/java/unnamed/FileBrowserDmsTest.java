/*
 * Walks the app from its launcher screen to the file browser on a UPnP media server, using a
 * UpnpDevicesStandIn that hosts a renderer and a server over the files written in setUp. The test
 * binds the app's real AllConnectUpnpService, waits for the renderer in the device list, opens its
 * servers picker and taps the server, building each next activity from the intent the previous one
 * started. Network work runs on other threads, so every wait sleeps in real time while idling the
 * main looper. RecyclerViews are measured and laid out by hand so their rows exist to be read and
 * tapped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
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
import com.selrirex.allconnect.android.view.activities.ChangeDeviceTest;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;
import com.selrirex.allconnect.android.view.activities.DevicesActivityStartTest;
import com.selrirex.allconnect.android.view.activities.FileBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowSystemClock;

import standin.upnp.UpnpDevicesStandIn;

/**
 * The file browser screen on a media server, from the launcher: the renderer stand-in's device
 * screen opens the server picker, which lists the media server stand-in; its tapped row opens the
 * file browser on it, which lists the server's root folder; sorting by size reorders it; a tapped
 * file plays on the renderer.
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
            // The two files differ in size, 4096 and 512 bytes, so sorting by size reverses the
            // order they show in at first.
            out.write(new byte[4096]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(media, "short.mp4"))) {
            out.write(new byte[512]);
        }
        devices = new UpnpDevicesStandIn(media);
        // The service is only created here; its binder is handed to the app during the test.
        controller = Robolectric.buildService(AllConnectUpnpService.class).create();
    }

    @After
    public void tearDown() {
        // The static service reference is cleared so a later test cannot reach this destroyed
        // service.
        UpnpHelper.upnpService = null;
        if (controller != null) {
            controller.destroy();
        }
        if (devices != null) {
            devices.shutdown();
        }
    }

    /** Runs the main looper in real time until the check holds. */
    private static void await(String what, Callable<Boolean> check) throws Exception {
        // Polls for up to 30 seconds; each pass advances the main looper by 250 ms and sleeps 100
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!check.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
    }

    /** The view that takes the clicks of the one showing the text. */
    private static View clickable(View root, String text) {
        // Climbs from the matching text view to the nearest ancestor with a click listener; the
        // text must exist and sit under such a view, since find returns null otherwise.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void mediaServerBrowsesAndSorts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(app);
        // The app binds its UPnP service itself: Robolectric hands it the running service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AllConnectUpnpService.class), controller.get().onBind(new Intent()));

        // From the launcher: the renderer's device screen, its Servers, the server's row in the picker.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity starts from the launcher intent, as the app would from the home screen.
        final DevicesActivity start = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();
        await("renderer listed", () -> find(start.findViewById(R.id.devices_pager),
                UpnpDevicesStandIn.RENDERER_NAME) != null);
        clickable(start.findViewById(R.id.devices_pager), UpnpDevicesStandIn.RENDERER_NAME).performClick();
        // A click only records the started intent; the next activity is built from that intent by
        // hand.
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        final ViewGroup sources = (ViewGroup) device.findViewById(R.id.sources_container);
        await("sources shown", () -> find(sources, app.getString(R.string.servers)) != null);
        clickable(sources, app.getString(R.string.servers)).performClick();
        // Idling lets the pending fragment transaction run, so the DmsSelectionDialog fragment and
        // its list exist.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView servers = (RecyclerView) device.getSupportFragmentManager()
                .findFragmentByTag("DmsSelectionDialog").getView().findViewById(R.id.listRecyclerView);
        await("server listed", () -> ChangeDeviceTest.row(servers, UpnpDevicesStandIn.SERVER_NAME) != null);
        ChangeDeviceTest.tap(servers, ChangeDeviceTest.row(servers, UpnpDevicesStandIn.SERVER_NAME));
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();

        RecyclerView files = (RecyclerView) activity.findViewById(R.id.filesRecyclerView);
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        // RecyclerView creates rows only on layout, so each pass measures and lays it out at 1080
        // by 1920 before reading all texts in view order.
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
        // Before any sorting, clip.mp4 must be shown above short.mp4.
        assertTrue(shown.toString(), shown.indexOf("clip.mp4") < shown.indexOf("short.mp4"));

        // Sort by size: the smaller file comes first.
        AppUtils.setSortSetting(2, app);
        // The sort setting is written first, then the size item is sent to the browser fragment as
        // a menu selection.
        Fragment browser = activity.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment");
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_by_size));
        end = System.currentTimeMillis() + 20000;
        // A do-while, so the list is laid out again at least once after the sort; it loops until
        // short.mp4 (512 bytes) appears above clip.mp4 (4096 bytes) or 20 seconds pass.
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
        // Climbs to the direct child of the list, the row view that takes the click.
        while (row.getParent() != files) {
            row = (View) row.getParent();
        }
        row.performClick();
        end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for the renderer to report PLAYING with a URI ending in the file
        // name.
        while (!(devices.getRenderer().getState() == TransportState.PLAYING
                && String.valueOf(devices.getRenderer().getUri()).endsWith("clip.mp4"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TransportState.PLAYING, devices.getRenderer().getState());
        // The URI must be an http link on the port from getFilePort.
        assertTrue(devices.getRenderer().getUri(), devices.getRenderer().getUri().startsWith("http://")
                && devices.getRenderer().getUri().contains(":" + devices.getFilePort() + "/")
                && devices.getRenderer().getUri().endsWith("clip.mp4"));
    }

    /**
     * Depth-first search in child order; returns the first view whose whole text equals the given
     * one, or null.
     */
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

    /**
     * Appends every text in pre-order, the order row positions are compared by; TextView
     * subclasses count too.
     */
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
