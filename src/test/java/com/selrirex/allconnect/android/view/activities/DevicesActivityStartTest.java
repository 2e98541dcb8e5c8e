/*
 * Starts the real AllConnectApplication and DevicesActivity in Robolectric, after setUp moves the
 * clock three minutes on and connects Wi-Fi. connectWifi is public and static, and the other
 * screen tests call it in their own setup. The tests check the launcher screen with the
 * battery-saver banner, the no-device help when discovery finds nothing, and a UpnpDevicesStandIn
 * renderer appearing in the devices pager. The last two run the main looper in real time for up to
 * DISCOVERY_WAIT_MS.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;

import java.io.File;
import java.nio.file.Files;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import standin.upnp.UpnpDevicesStandIn;

/**
 * Starts the app from its launcher intent: the real Application, then DevicesActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesActivityStartTest {

    /** Discovery gives up after 7 s; this leaves room for the posted stop to arrive. */
    private static final long DISCOVERY_WAIT_MS = 12000;

    /**
     * Set fresh in setUp for each test.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // A phone has been up for a while: the presenter skips discovery within 2 min of boot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        // Done in setUp, so every screen in these tests is built with Wi-Fi already active.
        connectWifi(application);
    }

    @Test
    public void launcherIntentShowsDeviceScreen() {
        // The launcher intent comes from the manifest, so this checks that DevicesActivity is the
        // entry point.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launcher);
        assertEquals(DevicesActivity.class.getName(), launcher.getComponent().getClassName());
        // A phone already in battery saver shows the banner from the start.
        shadowOf((PowerManager) application.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);

        // Built after power-save mode is set, so the banner must come from the start-up state and
        // not from a later change.
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();

        // The application object must be the app's own class, with its component already created.
        assertTrue(activity.getApplication() instanceof AllConnectApplication);
        assertNotNull(AllConnectApplication.getComponent());
        assertNotNull(activity.presenter);
        assertTrue(activity.findViewById(R.id.devices_pager).isShown());
        assertTrue(activity.findViewById(R.id.tool_bar).isShown());
        // Both the banner's text and its visibility are checked.
        assertEquals(application.getString(R.string.battery_save_mode_on),
                ((TextView) activity.findViewById(R.id.noti_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.noti_text).isShown());
    }

    @Test
    public void noDeviceHelpShowsWhenNothingIsFound() throws InterruptedException {
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class,
                DevicesActivity.getStartIntent(application)).setup().get();

        // Null if the fragment never gets a view within the wait.
        Fragment help = waitForFragment(activity, "NoDeviceDiscoveredFragment");

        assertNotNull("no-device help not shown", help);
        assertTrue(help.getView().isShown());
        assertTrue(help.getView().findViewById(R.id.refresh_button).isShown());
        // Not in battery saver: no banner over the help.
        assertFalse(activity.findViewById(R.id.noti_text).isShown());
    }

    @Test
    public void rendererOnTheNetworkIsListed() throws Exception {
        // A fresh temporary directory for the renderer's media.
        File media = Files.createTempDirectory("media").toFile();
        UpnpDevicesStandIn devices = new UpnpDevicesStandIn(media);
        try {
            // The host binds the app's UPnP service as the platform would.
            shadowOf(application).setComponentNameAndServiceForBindService(
                    new ComponentName(application, AllConnectUpnpService.class),
                    Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
            DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class,
                    DevicesActivity.getStartIntent(application)).setup().get();

            // Each pass runs 250 ms of looper time and sleeps 250 ms of real time. The loop stops
            // at the first pass that finds the name, or after 12 s.
            long end = System.currentTimeMillis() + DISCOVERY_WAIT_MS;
            boolean listed = false;
            while (!listed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                listed = showsText(activity.findViewById(R.id.devices_pager), UpnpDevicesStandIn.RENDERER_NAME);
                Thread.sleep(250);
            }
            assertTrue("renderer not listed", listed);
        } finally {
            // Shut down in finally, so a failed assertion still stops the renderer.
            devices.shutdown();
        }
    }

    /**
     * A depth-first search that returns true once any TextView under the view shows exactly the
     * text.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets Wi-Fi as both the TYPE_WIFI network and the active network, so code that asks either
     * way sees a connection.
     */
    public static void connectWifi(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0, available, with both the detailed and the plain state CONNECTED.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /**
     * Runs the main looper (discovery starts 1 s after the screen) until the fragment is shown or
     * discovery has had time to time out.
     */
    static Fragment waitForFragment(DevicesActivity activity, String tag) throws InterruptedException {
        // The deadline is in real time. Each pass runs 250 ms of looper time and sleeps 250 ms, so
        // work on other threads can post back.
        long end = System.currentTimeMillis() + DISCOVERY_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Requiring a view means the fragment has created its view, not merely been added.
            if (fragment != null && fragment.getView() != null) {
                return fragment;
            }
            Thread.sleep(250);
        }
        return null;
    }
}
