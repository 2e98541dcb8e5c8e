/*
 * Opens DeviceActivity for LOCAL_DEVICE_ID with Wi-Fi connected and reads the labels of the rows
 * in sources_container. It checks that the servers, music and disconnect rows are there. It then
 * clicks music, videos and disconnect in turn, checking the intent each click starts or that the
 * screen finishes. labels and button both read each row's R.id.name text.
 */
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
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device screen of the phone itself (the local device) from the real Application: its source
 * buttons show, and each opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {

    /**
     * Set in setUp for each test.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
    }

    /**
     * Expects every row in the container to hold a TextView with id name; the list keeps the rows'
     * order.
     */
    private static List<String> labels(ViewGroup sources) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sources.getChildCount(); i++) {
            labels.add(((TextView) sources.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return labels;
    }

    /**
     * Returns the first row whose label equals the text. Otherwise it throws an AssertionError
     * that names the missing label in the report.
     */
    static View button(ViewGroup sources, String label) {
        for (int i = 0; i < sources.getChildCount(); i++) {
            View row = sources.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void localDeviceScreenShowsSourcesAndOpensThem() {
        Intent intent = DeviceActivity.createIntent(application, "LOCAL_DEVICE_ID", -1, "This phone", null,
                "DevicesActivity");
        // setup() runs the screen from create through resume; the idle that follows runs the work
        // the screen posts.
        ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceActivity activity = controller.get();

        // Both fields must be set once creation is done.
        assertNotNull(activity.sourceOptionsPresenter);
        assertNotNull(activity.application);
        ViewGroup sources = (ViewGroup) activity.findViewById(R.id.sources_container);
        List<String> labels = labels(sources);
        // The label list is the failure message, so a miss shows which labels were there.
        assertTrue(labels.toString(), labels.contains(application.getString(R.string.servers)));
        assertTrue(labels.toString(), labels.contains(application.getString(R.string.music)));
        assertTrue(labels.toString(), labels.contains(application.getString(R.string.disconnect)));

        button(sources, application.getString(R.string.music)).performClick();
        // getNextStartedActivity also removes the intent, so the next click's intent is read
        // fresh.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LOCAL_DEVICE_ID", started.getStringExtra("DEVICE_ID_ARG"));

        button(sources, application.getString(R.string.videos)).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaContentActivity.class.getName(), started.getComponent().getClassName());
        // The videos row opens the same MediaContentActivity, told apart from music by
        // MEDIA_TYPE_ARG.
        assertEquals("VIDEO", started.getStringExtra("MEDIA_TYPE_ARG"));

        button(sources, application.getString(R.string.disconnect)).performClick();
        // The disconnect work may be posted; after idling, the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
