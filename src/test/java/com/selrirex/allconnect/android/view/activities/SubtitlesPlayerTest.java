/*
 * Runs one subtitle round trip end to end. SubtitleServiceStandIn on port 8765 holds one SRT file,
 * and a ReceiverDevice on loopback plays a video that the app streams to it. SubtitlesActivity is
 * opened from FullScreenPlayerActivity's menu, and its result is handed back to the player, which
 * reloads the video on the device with the subtitle. The served subtitle is then fetched over HTTP
 * and checked as WebVTT. A second pass picks the chooser's last row and expects the device to have
 * no subtitle URL. Waiting, looper idling, login, search and the video file come from
 * SubtitlesScreenTest's static helpers.
 */
package com.selrirex.allconnect.android.view.activities;

import static com.selrirex.allconnect.android.view.activities.SubtitlesScreenTest.await;
import static com.selrirex.allconnect.android.view.activities.SubtitlesScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.receiver.ReceiverDevice;
import standin.subtitles.SubtitleServiceStandIn;
import unnamed.CastManager;
import unnamed.ContextException;
import unnamed.Device;
import unnamed.DeviceListener2;
import unnamed.MediaEventListener;
import unnamed.StreamManager;

/**
 * Job 15 with a video the player streams to the receiver-app stand-in: the subtitle chosen in
 * SubtitlesActivity is downloaded from the subtitle service stand-in and served to the device with
 * the video (MediaServer.prepareSubtitles); turning subtitles off stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesPlayerTest {
    /**
     * Gives each test a fresh directory for the subtitle file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private SubtitleServiceStandIn service;
    /**
     * Set only inside the test, so tearDown checks it for null in case the test failed before
     * creating it.
     */
    private ReceiverDevice receiver;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        File dir = folder.newFolder("subs");
        // The name starts with the media title and carries the eng language part that
        // SubtitlesScreenTest.search filters on, so the search finds exactly this file.
        Files.write(new File(dir, "Big Buck Bunny.eng.srt").toPath(),
                SubtitlesScreenTest.SRT.getBytes(StandardCharsets.UTF_8));
        // Uses the same username and password that SubtitlesScreenTest.logIn sends; stopping it in
        // tearDown frees port 8765 for the next test.
        service = new SubtitleServiceStandIn(dir, "alice", "secret");
        service.start(8765);
    }

    @After
    public void tearDown() {
        service.stop();
        if (receiver != null) {
            receiver.stop();
        }
    }

    @Test
    public void downloadedSubtitleIsServedWithTheVideoAndTurningOffStopsIt() throws Exception {
        SubtitlesScreenTest.logIn(application);
        receiver = new ReceiverDevice(ReceiverDevice.Kind.ALLCONNECT, "Subtitle room",
                InetAddress.getByName("127.0.0.1"), 0);
        receiver.start();
        Device device = connect("Subtitle room");
        StreamManager streams = AllConnectApplication.getComponent().getNetworkMonitor();
        // The returned token is what FullScreenPlayerActivity.createIntent takes to attach the
        // player to this running stream.
        StreamToken token = streams.startStream(device.getAddress(), SubtitlesScreenTest.video(application));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return receiver.isPlaying();
            }
        });
        // Checked before any choice, so the non-null URL read later can only have come from the
        // chooser.
        assertNull(receiver.getSubtitleUrl());
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                FullScreenPlayerActivity.createIntent(application, token, false)).setup().get();
        idle();

        // Search, pick the result: it downloads, and the player hands it to the device.
        final Intent chooser = openSubtitles(player);
        SubtitlesActivity subtitles = Robolectric.buildActivity(SubtitlesActivity.class, chooser).setup().get();
        RecyclerView found = SubtitlesScreenTest.search(subtitles);
        // A RecyclerView creates its view holders only after measure and layout; without these two
        // calls findViewHolderForAdapterPosition returns null.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for the chooser to finish, then passes its result to the player and waits for the
        // device to receive a new loadVideo.
        reloadWith(player, chooser, subtitles);
        String served = read(receiver.getSubtitleUrl());
        // The source cue is 00:00:01,000 --> 00:00:04,000 with commas, so this checks the
        // conversion to the dot form under a WEBVTT header; the served text is the failure
        // message.
        assertTrue(served, served.startsWith("WEBVTT") && served.contains("00:00:01.000 --> 00:00:04.000"));
        // The item keeps its subtitle through a parcel, as it would between processes.
        Parcel parcel = Parcel.obtain();
        // Writing the current item and reading it back through CREATOR after rewinding with
        // setDataPosition(0) shows the subtitle info survives the parcel round trip.
        player.presenter.getCurrentMedia().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(MediaInfo.CREATOR.createFromParcel(parcel).getSubtitleInfo());
        parcel.recycle();

        // Turn off: the last row of the chooser; the device is reloaded without subtitles.
        final Intent again = openSubtitles(player);
        ActivityController<SubtitlesActivity> chooser2 = Robolectric.buildActivity(SubtitlesActivity.class, again).setup();
        subtitles = chooser2.get();
        final RecyclerView rows = (RecyclerView) subtitles.findViewById(R.id.available_subtitles);
        // Two rows are expected: the downloaded subtitle at position 0 and the off row at position
        // 1, which is clicked below.
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 2;
            }
        };
        await(listed);
        // Leaving the chooser and coming back lists the subtitles again.
        chooser2.pause().resume();
        // The same condition is reused after resume, so the list must be filled again rather than
        // left empty by the pause.
        await(listed);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        reloadWith(player, again, subtitles);
        assertNull(receiver.getSubtitleUrl());
    }

    // ---- helpers ----

    private Intent openSubtitles(FullScreenPlayerActivity player) {
        // clickMenuItem returns whether the menu item was handled; the request is taken from the
        // for-result queue because the player must later get the result through receiveResult with
        // this same intent.
        assertTrue(shadowOf(player).clickMenuItem(R.id.action_subtitles));
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(SubtitlesActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The chooser's result goes back to the player, which reloads the video on the device. */
    private void reloadWith(FullScreenPlayerActivity player, Intent request, final SubtitlesActivity subtitles)
            throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return subtitles.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(subtitles).getResultCode());
        // The loadVideo count is read before delivering the result, so the wait below needs a load
        // newer than any earlier one.
        final int loads = count("loadVideo");
        // receiveResult pairs the original request intent with the chooser's result code and data
        // and calls the player's onActivityResult.
        shadowOf(player).receiveResult(request, Activity.RESULT_OK, shadowOf(subtitles).getResultIntent());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("loadVideo") > loads;
            }
        });
    }

    /**
     * Counts exact matches in the receiver's command log; for example, [loadVideo, play,
     * loadVideo] gives 2 for loadVideo.
     */
    private int count(String command) {
        int n = 0;
        for (String c : receiver.getReceivedCommands()) {
            n += c.equals(command) ? 1 : 0;
        }
        return n;
    }

    /** Lets the app bind its UPnP service, finds the receiver through CastManager and connects it. */
    private Device connect(final String name) throws Exception {
        // Robolectric does not run real service binding, so this registers the binder of a created
        // AllConnectUpnpService to be returned when the app binds that component.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        CastManager cast = AllConnectApplication.getComponent().getStreamManager();
        // One-element arrays let the anonymous listeners store results that the await conditions
        // read.
        final Device[] found = new Device[1];
        final boolean[] connected = new boolean[1];
        cast.addConnectionListener(new DeviceListener2() {
            public void onDeviceAdded(Device device) {
                if (name.equals(device.getDeviceName())) found[0] = device;
            }
            public void onDeviceRemoved(Device device) { }
            public void onDeviceUpdated(Device device) { }
        });
        cast.addDeviceListener(new MediaEventListener() {
            public void onMediaError(Device device, ContextException exception) { }
            public void onMediaProgress(Device device, int progress) { }
            // The test takes onMediaCompleted as the sign that the device has connected.
            public void onMediaCompleted(Device device) { connected[0] = true; }
        });
        // Both listeners are added before start, so an early onDeviceAdded for the receiver is not
        // missed.
        cast.start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        // Connects only once a device with the requested name has been seen; devices with other
        // names are ignored by onDeviceAdded.
        cast.connectDevice(found[0]);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return connected[0];
            }
        });
        return found[0];
    }

    private static String read(String url) throws Exception {
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // would make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
