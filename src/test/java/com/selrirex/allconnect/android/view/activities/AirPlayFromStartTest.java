package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDEmbedded;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.airplay.AirPlayReceiver;

/**
 * AirPlay from the app's start: the device screen lists the AirPlay receiver stand-in; opening it
 * asks for the password, a wrong one is refused and asked again, the right one connects and is
 * kept under the device id in the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayFromStartTest {
    /**
     * The receiver advertises this name, and findText matches it exactly against the list's texts.
     */
    private static final String NAME = "Stand-in TV";
    /**
     * Longest wall time, in milliseconds, that one await() waits.
     */
    private static final long WAIT_MS = 15000;

    private Application application;
    private AirPlayReceiver receiver;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // Same clock advance as StartScreen, for the same reason.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        System.setProperty("net.mdns.interface", "127.0.0.1");
        // "secret" is the password the test types last and expects to find stored.
        receiver = new AirPlayReceiver(NAME, InetAddress.getByName("127.0.0.1"), 0, 0, "secret", 30);
        receiver.start();
    }

    @After
    public void tearDown() {
        // DNS-SD is shut down before the receiver stops, so the next test starts with neither
        // running.
        DNSSDEmbedded.exit();
        receiver.stop();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns the first
     * match or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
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

    /** Runs the main looper in real time until the check holds or the wait is over. */
    private static boolean await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        return check.call();
    }

    /**
     * A null previous accepts any showing dialog; passing the last prompt waits for a new one,
     * which is how the re-asked password is told apart from the first prompt.
     */
    private static AlertDialog awaitPrompt(final Dialog previous) throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != previous && latest.isShowing();
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("password asked", prompt != previous && prompt instanceof AlertDialog && prompt.isShowing());
        // The prompt is recognized by the enter_password string shown in it.
        assertNotNull(findText(prompt.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.enter_password)));
        return (AlertDialog) prompt;
    }

    /**
     * Types into the dialog's first EditText and clicks its positive button.
     */
    private static void answer(AlertDialog prompt, String password) {
        EditText field = findEditText(prompt.getWindow().getDecorView());
        field.setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void airPlayReceiverIsListedAndConnectsWithTheRightPasswordWhichIsKept() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        final DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return findText(devices.findViewById(R.id.devices_pager), NAME) != null; }
        });
        View item = findText(devices.findViewById(R.id.devices_pager), NAME);
        assertNotNull("AirPlay receiver not listed", item);
        // The matched text view is not always the clickable one; the loop walks up to the nearest
        // ancestor with a click listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // DeviceActivity itself from the same intent.
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        // This extra is later the key under which the password must be stored.
        final String deviceId = opened.getStringExtra("DEVICE_ID_ARG");

        final DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        // Opening the device screen is enough for the password prompt to appear.
        AlertDialog prompt = awaitPrompt(null);
        answer(prompt, "wrong");
        AlertDialog again = awaitPrompt(prompt);
        // Exactly one failed authentication reached the receiver: the wrong password.
        assertEquals(1, receiver.getAuthFailures());
        answer(again, "secret");
        // The device counts as connected once its sources container has any child view.
        final ViewGroup sources = (ViewGroup) device.findViewById(R.id.sources_container);
        assertTrue("connected", await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return sources.getChildCount() > 0; }
        }));
        // The accepted password is kept in the app's preferences under the device id.
        assertEquals("secret", application.getSharedPreferences(AllConnectApplication.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(deviceId, null));
    }
}
