package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.SimulatedCastReceiver;

/**
 * Chromecast from the app's start (job 3): the launcher's device screen lists the cast receiver
 * stand-in, and tapping it opens the device screen, which connects and launches the receiver app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastFromStartTest {

    private static final String DEVICE_ID = "start-cast-1";
    private static final String NAME = "Living Room Chromecast";
    private static final long WAIT_MS = 12000;

    private Application application;
    private SimulatedCastReceiver receiver;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // The MediaRouter stand-in also browses mDNS; runs keep it on this machine.
        System.setProperty("net.mdns.interface", "127.0.0.1");
        receiver = SimulatedCastReceiver.start(DEVICE_ID, NAME);
    }

    @After
    public void tearDown() {
        SimulatedCastReceiver.stop(DEVICE_ID);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper in real time until the view with the text shows, or the wait is over. */
    private static View awaitText(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        View found = null;
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            found = findText(root, text);
            Thread.sleep(100);
        }
        return found;
    }

    @Test
    public void chromecastIsListedAndConnectingItLaunchesTheReceiverApp() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();

        View label = awaitText(devices.findViewById(R.id.devices_pager), NAME);
        assertNotNull("Chromecast not listed", label);
        View item = label;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(DEVICE_ID, opened.getStringExtra("DEVICE_ID_ARG"));

        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (receiver.getRunningAppId() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        // The receiver app the app names in its resources (set on the cast manager at start).
        assertEquals(application.getString(R.string.chromecast_id), receiver.getRunningAppId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.findViewById(R.id.sources_container).isShown());
        assertTrue(((ViewGroup) device.findViewById(R.id.sources_container)).getChildCount() > 0);
    }
}
