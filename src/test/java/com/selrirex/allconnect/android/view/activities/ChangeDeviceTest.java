/*
 * Moves a song from the phone to a renderer. setUp connects Wi-Fi, registers the binder of a
 * freshly created AllConnectUpnpService for bindService, and starts a UpnpDevicesStandIn that
 * tearDown shuts down. The test starts a local stream of a generated MP3 and opens the full-screen
 * player. It follows the player's switch-device action into ChangeDeviceActivity, waits for the
 * renderer's row, taps it, and waits for the renderer to play. The await, row and tap helpers
 * carry the polling, lookup and touch steps.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import standin.upnp.UpnpDevicesStandIn;
import unnamed.MediaType2;
import unnamed.PlaybackQueue;
import unnamed.PlaybackState;
import unnamed.SourceType;
import unnamed.StreamManager;

/**
 * Change device (job 11): a song playing on the phone moves to the UPnP renderer stand-in, picked
 * from the change-device screen opened by the full-screen player.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceTest {

    /**
     * The upper bound of real time each await call may spend, 20 s.
     */
    private static final long WAIT_MS = 20000;

    private Application application;
    /**
     * Created in setUp and shut down in tearDown, so each test has its own renderer.
     */
    private UpnpDevicesStandIn devices;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // The host binds the app's UPnP service as the platform would.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        // The temporary directory is handed to UpnpDevicesStandIn for its media.
        devices = new UpnpDevicesStandIn(Files.createTempDirectory("media").toFile());
    }

    @After
    public void tearDown() {
        devices.shutdown();
    }

    private MediaInfo song(String name) throws Exception {
        // Written into the cache directory, so the path exists on disk for a LOCAL source.
        File file = new File(application.getCacheDir(), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is zero bytes; the player's view of the file comes from the media info
            // registered next.
            out.write(new byte[1024]);
        }
        // Registers a duration of 180000 ms (3 min) and no preparation delay for this file's data
        // source, so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The song is an AUDIO item from a LOCAL source, with the file's absolute path, audio/mpeg
        // and the given name as its title.
        return new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL, file.getAbsolutePath(),
                "audio/mpeg").withTitle(name).withArtist("Artist").build();
    }

    /** Runs the main looper in real time until the check holds or the wait is over. */
    private static boolean await(Check check) throws Exception {
        // Each pass runs 250 ms of looper time, then checks, then sleeps 250 ms of real time so
        // that work on other threads can reach the looper. About 40 passes fit in 20 s.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (check.holds()) {
                return true;
            }
            Thread.sleep(250);
        }
        // One last check after the deadline, so a result that lands during the final sleep still
        // counts.
        return check.holds();
    }

    /**
     * holds() returns a primitive boolean and may throw, which the anonymous checks below rely on.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Looks only at the list's current child views, so a row must already be bound and laid out;
     * returns null when none matches.
     */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.name);
            // contentEquals compares the label's CharSequence as it is, so styled text matches
            // too; rows without a name view are skipped.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps the centre of the child in the parent's coordinates: a down event, then an up event 50
     * ms later at the same point, then one second of looper time for the click's posted work.
     */
    public static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void songPlayingOnThePhoneMovesToTheRenderer() throws Exception {
        // getNetworkMonitor returns the StreamManager used here both to start the stream and to
        // inspect it.
        StreamManager streams = AllConnectApplication.getComponent().getNetworkMonitor();
        StreamToken token = streams.startStream("LOCAL_DEVICE_ID", song("Song"));
        // Lets the stream's start-up work run before the player screen reads the token.
        shadowOf(Looper.getMainLooper()).idle();

        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                FullScreenPlayerActivity.createIntent(application, token, false)).setup().get();
        // The switch-device item starts ChangeDeviceActivity; the intent is captured here and not
        // launched.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_device));
        Intent changeDevice = shadowOf(player).getNextStartedActivity();
        assertEquals(ChangeDeviceActivity.class.getName(), changeDevice.getComponent().getClassName());

        // Built from the captured intent, so the screen carries the player's stream token.
        final ChangeDeviceActivity activity = Robolectric.buildActivity(ChangeDeviceActivity.class, changeDevice)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.devices_list);
        assertTrue("renderer not listed", await(new Check() {
            @Override
            public boolean holds() {
                return row(list, UpnpDevicesStandIn.RENDERER_NAME) != null;
            }
        }));

        // The row is there, because the await above returned true.
        tap(list, row(list, UpnpDevicesStandIn.RENDERER_NAME));
        assertTrue("renderer not playing", await(new Check() {
            @Override
            public boolean holds() {
                return devices.getRenderer().getState() == TransportState.PLAYING;
            }
        }));
        // The URI is the failure message, so a wrong address shows in the report.
        assertTrue(devices.getRenderer().getUri(), devices.getRenderer().getUri().startsWith("http"));
        // Once the device is chosen, the screen starts DeviceActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DeviceActivity.class.getName(), started.getComponent().getClassName());
        // The phone's player let the stream go.
        assertEquals(PlaybackState.STOPPED, streams.getController(token).getStickyEvent(PlaybackQueue.class).getState());
        // Runs any pending dismissal before the dialog lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("connecting dialog still shown",
                activity.getSupportFragmentManager().findFragmentByTag("ConnectingDeviceDialog"));
    }
}
