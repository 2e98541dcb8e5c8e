/*
 * Runs the cast path from the launcher with a SimulatedCastReceiver, started in setUp under a
 * fixed id and name and stopped in tearDown. The test waits for the name in the devices pager,
 * clicks its row, follows the started intent into DeviceActivity, and waits for the receiver to
 * run the app id from resources. It then starts an MP4 stream with an AVI queued after it and
 * drives the full-screen and mini players, polling the receiver's reported state after each step.
 * findText, awaitText and await share one real-time limit of WAIT_MS.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.MediaType2;
import unnamed.PlaybackQueue;
import unnamed.PlaybackState;
import unnamed.ReceiverError;
import unnamed.SimulatedCastReceiver;
import unnamed.SourceType;
import unnamed.StreamManager;

/**
 * Chromecast from the app's start (job 3): the launcher's device screen lists the cast receiver
 * stand-in, and tapping it opens the device screen, which connects and launches the receiver app.
 * A phone video then plays on it: the players show its duration and pause, resume, seek and step
 * the volume on the receiver, and a video the receiver refuses shows the player's error.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastFromStartTest {

    /**
     * Must match the DEVICE_ID_ARG extra that the devices screen puts in its intent.
     */
    private static final String DEVICE_ID = "start-cast-1";
    /**
     * The label the test searches for in the devices pager.
     */
    private static final String NAME = "Living Room Chromecast";
    /**
     * The real-time limit for each wait, 12 s.
     */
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
        // Kept so the test can read the app id, player state, position and volume that the
        // receiver reports.
        receiver = SimulatedCastReceiver.start(DEVICE_ID, NAME);
    }

    @After
    public void tearDown() {
        // Stops the receiver by the same id that setUp started it with.
        SimulatedCastReceiver.stop(DEVICE_ID);
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the string, or null.
     */
    static View findText(View view, String text) {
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
    private static View awaitText(final View root, final String text) throws Exception {
        // The second search returns the view it finds, or null when the wait ran out.
        await(() -> findText(root, text) != null);
        return findText(root, text);
    }

    /** Runs the main looper in real time until the check holds, or the wait is over. */
    private static boolean await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Checks before each pass, so a condition that already holds returns at once with no
        // looper time run. Each pass runs 250 ms of looper time and then sleeps 100 ms.
        while (!check.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
        }
        return check.call();
    }

    /**
     * Writes 5000 zero bytes under the given name; the 40000 ms duration comes from the media
     * info, not from the file.
     */
    private MediaInfo video(String name, String mimeType) throws Exception {
        File file = new File(application.getCacheDir(), name);
        Files.write(file.toPath(), new byte[5000]);
        return new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.LOCAL, file.getAbsolutePath(), mimeType)
                .withTitle(name).withDuration(40000).build();
    }

    @Test
    public void chromecastIsListedAndConnectingItLaunchesTheReceiverApp() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();

        View label = awaitText(devices.findViewById(R.id.devices_pager), NAME);
        assertNotNull("Chromecast not listed", label);
        // Climbs from the label to the nearest ancestor that has a click listener, the view a
        // user's tap would reach.
        View item = label;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent opened = shadowOf(devices).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(DEVICE_ID, opened.getStringExtra("DEVICE_ID_ARG"));

        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        // await keeps the main looper running while the connection and the app launch go on.
        await(() -> receiver.getRunningAppId() != null);
        // The receiver app the app names in its resources (set on the cast manager at start).
        assertEquals(application.getString(R.string.chromecast_id), receiver.getRunningAppId());
        // Lets the connection's posted updates reach the views before the sources are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.findViewById(R.id.sources_container).isShown());
        assertTrue(((ViewGroup) device.findViewById(R.id.sources_container)).getChildCount() > 0);

        StreamManager streams = AllConnectApplication.getComponent().getNetworkMonitor();
        // The MP4 plays first; the AVI is queued so that the next button reaches it.
        StreamToken token = streams.startStream(DEVICE_ID, video("clip.mp4", "video/mp4"));
        streams.queueMedia(DEVICE_ID, video("clip.avi", "video/x-msvideo"));
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                FullScreenPlayerActivity.createIntent(application, token, false)).setup().get();
        final SeekBar bar = (SeekBar) player.findViewById(R.id.player_seek_bar);
        // 40000 ms is the duration given to the video, and the seek bar takes it as its maximum.
        assertTrue("duration shown", await(() -> bar.getMax() == 40000));
        // 40000 ms shows as 0:40, that is minutes and then two-digit seconds.
        assertEquals("0:40", ((TextView) player.findViewById(R.id.duration_text)).getText().toString());
        player.findViewById(R.id.play_pause).performClick();
        // Both sides must agree: the receiver and the stream's PlaybackQueue state must both read
        // paused.
        assertTrue("paused", await(() -> "PAUSED".equals(receiver.getPlayerState())
                && streams.getController(token).getStickyEvent(PlaybackQueue.class).getState() == PlaybackState.PAUSED));
        bar.setProgress(24000);
        // The seek is sent through the bar listener's onStopTrackingTouch, the call that ends a
        // user's drag, with the bar at 24000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue("seeked", await(() -> receiver.getPositionMs() == 24000));
        // The mini player of the same stream, found on the device screen by a tag built from the
        // token.
        View mini = device.getSupportFragmentManager().findFragmentByTag("MiniPlayerFragement" + token).getView();
        mini.findViewById(R.id.play_pause).performClick();
        assertTrue("resumed", await(() -> "PLAYING".equals(receiver.getPlayerState())));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_volume_down));
        // Two steps down must leave the receiver's volume at 0.9.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_volume_down));
        assertTrue("volume", await(() -> receiver.getVolume() == 0.9));
        // Next moves to the queued AVI; the receiver's LOAD_MEDIA_ERROR message must then appear
        // in the player's layout.
        player.findViewById(R.id.next).performClick();
        assertNotNull("error shown", awaitText(player.findViewById(R.id.coordinatorLayout),
                ReceiverError.LOAD_MEDIA_ERROR.getErrorMessage()));
    }
}
