/*
 * Uses the stream manager from the app's component (getNetworkMonitor) to start a stream on
 * "LOCAL_DEVICE_ID" with songs written to the cache directory, then opens the screens that show
 * that stream. One test opens FullScreenPlayerActivity with the stream token, checks the queue and
 * title, and dismisses an item. The other opens DeviceActivity for the phone, checks that its
 * mini-player fragment shows the song, and checks that tapping it starts the full player. setUp
 * advances the clock and connects Wi-Fi before either test.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import unnamed.MediaType2;
import unnamed.SourceType;
import unnamed.StreamManager;

/**
 * The full-screen player of a stream on the phone itself: the queue and the current item show,
 * and removing an item from the queue reaches the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerScreenTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
    }

    /**
     * Writes 1024 zero bytes and registers a duration of 180000 for the file with
     * ShadowMediaPlayer, so a MediaPlayer given this uri has media info to report.
     */
    private MediaInfo song(String name) throws Exception {
        File file = new File(application.getCacheDir(), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The title set here is the text the title views are checked against later.
        return new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL, file.getAbsolutePath(),
                "audio/mpeg").withTitle(name).withArtist("Artist").build();
    }

    @Test
    public void playerShowsQueueAndRemovesSwipedItem() throws Exception {
        StreamManager streams = AllConnectApplication.getComponent().getNetworkMonitor();
        StreamToken token = streams.startStream("LOCAL_DEVICE_ID", song("First"));
        // The second song is queued on the same device, which gives the queue size of 2 asserted
        // below.
        streams.queueMedia("LOCAL_DEVICE_ID", song("Second"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(token);
        assertEquals(2, streams.getQueueSize(token));

        Intent intent = FullScreenPlayerActivity.createIntent(application, token, false);
        FullScreenPlayerActivity activity = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.presenter);
        RecyclerView queue = (RecyclerView) activity.findViewById(R.id.queue_list);
        assertEquals(2, queue.getAdapter().getItemCount());
        String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
        // Either title is accepted, so the test does not fix which queue item is current.
        assertTrue(title, title.equals("First") || title.equals("Second"));

        // Calls the dismiss callback directly with position 1. Both the stream's queue and the
        // adapter are then checked, so the removal must reach the stream and the list must update.
        activity.onItemDismissed(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, streams.getQueueSize(token));
        assertEquals(1, queue.getAdapter().getItemCount());
    }

    @Test
    public void deviceScreenMiniPlayerShowsStreamAndOpensFullPlayer() throws Exception {
        StreamManager streams = AllConnectApplication.getComponent().getNetworkMonitor();
        StreamToken token = streams.startStream("LOCAL_DEVICE_ID", song("Third"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = DeviceActivity.createIntent(application, "LOCAL_DEVICE_ID", -1, "This phone", null,
                "DevicesActivity");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The tag is "MiniPlayerFragement" joined with the token's string form, spelled exactly as
        // it is here.
        Fragment mini = activity.getSupportFragmentManager().findFragmentByTag("MiniPlayerFragement" + token);
        assertNotNull(mini);
        assertTrue(mini.isVisible());
        assertEquals("Third", ((TextView) mini.getView().findViewById(R.id.title)).getText().toString());

        mini.getView().findViewById(R.id.miniplayer).performClick();
        // The mini-player tap must start FullScreenPlayerActivity, which is checked by class name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), started.getComponent().getClassName());
    }
}
