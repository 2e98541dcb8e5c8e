/*
 * Runs the app from its launcher screen against a ReceiverDevice on the loopback address and
 * follows that one device through discovery, app launch, session opening and a song load. Each
 * wait uses the local await, which returns whether its check came true within WAIT_MS, so every
 * step asserts with its own message. A click only records the next activity's intent, and the test
 * builds that activity itself. setUp answers the UPnP service binding with a real
 * AllConnectUpnpService binder and starts the receiver, and tearDown stops it so each test starts
 * a new one.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.receiver.ReceiverDevice;
import unnamed.MediaType2;
import unnamed.SourceType;

/**
 * The receiver app from the app's start: the launcher's device screen lists the
 * receiver stand-in (found over SSDP), and tapping it opens the device screen, which launches
 * the receiver app and opens its WebSocket session; a song sent to it carries its album and artist.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverFromStartTest {
    /**
     * The name the device list must show; findText matches it exactly.
     */
    private static final String NAME = "Receiver room";
    /**
     * Upper bound for each await, in wall-clock milliseconds.
     */
    private static final long WAIT_MS = 15000;

    private Application application;
    private ReceiverDevice receiver;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        // Default ports: SSDP 1900, WebSocket 8095, as the app expects.
        receiver = new ReceiverDevice(ReceiverDevice.Kind.ALLCONNECT, NAME, InetAddress.getByName("127.0.0.1"), 0);
        // Started in setUp, before the launcher screen is built.
        receiver.start();
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, the view
     * itself included, or null when there is none.
     */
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

    /** Runs the main looper in real time until the check holds or the wait is over. */
    private static boolean await(Callable<Boolean> check) throws Exception {
        // Each round runs 250 ms of main-looper shadow time and sleeps 100 ms of real time, until
        // the check holds or 15 seconds have passed.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        // The check runs once more after the loop, so a condition that came true in the last round
        // still yields true rather than false.
        return check.call();
    }

    @Test
    public void receiverIsListedAndTappingItLaunchesTheAppAndOpensTheSession() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        final DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() { return findText(devices.findViewById(R.id.devices_pager), NAME) != null; }
        });
        View item = findText(devices.findViewById(R.id.devices_pager), NAME);
        assertNotNull("receiver not listed", item);
        // The name label itself usually has no click listener, so the loop climbs to the nearest
        // ancestor that has one, the list row.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());

        final DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        // DeviceActivity is expected to launch the receiver app and open its session by itself;
        // the test only waits for it.
        assertTrue("session opened", await(new Callable<Boolean>() {
            public Boolean call() { return receiver.isSessionOpen(); }
        }));
        // Exactly one launch, of the default app name for the ALLCONNECT kind; a repeated launch
        // or another app fails this equality.
        assertEquals(Collections.singletonList(ReceiverDevice.defaultAppName(ReceiverDevice.Kind.ALLCONNECT)),
                receiver.getLaunches());
        final ViewGroup sources = (ViewGroup) device.findViewById(R.id.sources_container);
        // The sources container only gets children once the connection is up, so a non-empty
        // container stands for connected.
        assertTrue("connected", await(new Callable<Boolean>() {
            public Boolean call() { return sources.getChildCount() > 0; }
        }));

        // A song from the phone reaches the receiver with its album and artist.
        File song = new File(application.getCacheDir(), "song.mp3");
        // 5000 zero bytes; the file only has to exist to be streamed.
        Files.write(song.toPath(), new byte[5000]);
        // Starts the stream directly on the network monitor, without the media screens, using the
        // device id from the opened intent; the MediaInfo carries the title, album and artist to
        // check.
        AllConnectApplication.getComponent().getNetworkMonitor().startStream(opened.getStringExtra("DEVICE_ID_ARG"),
                new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL, song.getPath(), "audio/mpeg")
                        .withTitle("Blue Sky").withAlbum("Northern Lights").withArtist("Alma Rivers").build());
        assertTrue("song sent", await(new Callable<Boolean>() {
            public Boolean call() { return receiver.getReceivedCommands().contains("loadMusic"); }
        }));
        // The loadMusic payload must carry the album and artist fields with the values from the
        // MediaInfo.
        JSONObject sent = receiver.awaitCommand("loadMusic", 0);
        assertEquals("Northern Lights", sent.getString("album"));
        assertEquals("Alma Rivers", sent.getString("artist"));
    }
}
