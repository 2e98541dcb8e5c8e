/*
 * Opens ChangeDeviceActivity for a local stream token with Wi-Fi connected and the clock moved
 * three minutes on. It lets one second of looper time pass and ends discovery by calling
 * hideProgress directly. It then checks that NoDeviceDiscoveredFragment and its refresh button are
 * on screen.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.data.StreamToken;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Change device: when discovery ends with no other device, the no-device help shows instead of an
 * empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceScreenTest {

    /**
     * Set fresh in setUp for each test.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
    }

    @Test
    public void noOtherDeviceShowsNoDeviceHelp() {
        StreamToken token = StreamToken.create("LOCAL_DEVICE_ID", StreamToken.StreamType.OTHER);
        ChangeDeviceActivity activity = Robolectric.buildActivity(ChangeDeviceActivity.class,
                ChangeDeviceActivity.createStreamTokenIntent(application, token, "LOCAL_DEVICE_ID")).setup().get();

        // One second of looper time lets the screen's start-up work run before discovery is ended
        // by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Discovery ends with an empty list.
        activity.hideProgress();
        // Commits any fragment change that hideProgress posted before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment help = activity.getSupportFragmentManager().findFragmentByTag("NoDeviceDiscoveredFragment");
        assertNotNull("no-device help not shown", help);
        // isShown needs the view and every ancestor to be visible; being attached is not enough.
        assertTrue(help.getView().isShown());
        assertTrue(help.getView().findViewById(R.id.refresh_button).isShown());
    }
}
