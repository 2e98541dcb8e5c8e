/*
 * Opens the phone's Camera album, starts a slideshow from the settings dialog, and checks how it
 * pages against the main looper's shadow clock. run advances that clock and runs each task that
 * falls due, so the slideshow's delays pass without real waiting. The album's photos load in the
 * background, so MediaContentScreenTest.await is used until all three are in the adapter. The
 * stream token is read before stopping, so the stopped state can be looked up on that stream's
 * controller afterwards.
 */
package com.selrirex.allconnect.android.view.activities;

import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.await;
import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.find;
import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.fragments.PhotoFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.MediaType2;
import unnamed.PlaybackState;
import unnamed.PlaybackStatus;

/**
 * Photo slideshow on the phone itself (job 9): an album of three photos starts a slideshow at the
 * speed picked in the settings dialog; it advances on its timer, pauses, and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSlideshowTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        FakeMediaStore.install(application.getCacheDir().getPath());
    }

    /**
     * Moves the main looper forward by time in shadow time and runs the tasks posted for that
     * span; no real time passes.
     */
    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void slideshowOfThreePhotosAdvancesPausesAndStops() throws Exception {
        final MediaContentActivity photos = MediaContentScreenTest.open(application, MediaType2.IMAGE);
        await("albums", () -> rows(photos.findViewById(R.id.content_frame)).contains("Camera"));
        find(photos.findViewById(R.id.content_frame)).getChildAt(0).performClick();
        run(Duration.ofMillis(100));
        final PhotoFragment album = (PhotoFragment) photos.getSupportFragmentManager().findFragmentByTag("PhotoFragment");
        // Waits on the adapter's item count rather than the attached rows, so photos not yet laid
        // out still count.
        await("photos", () -> find(album.getView()).getAdapter().getItemCount() == 3);

        album.showSlideshowSettings();
        run(Duration.ofMillis(100));
        DialogFragment settings = (DialogFragment) photos.getSupportFragmentManager()
                .findFragmentByTag("SlideshowSettingsDialog");
        ((SeekBar) settings.getDialog().findViewById(R.id.speed_selector)).setProgress(2);
        settings.getDialog().findViewById(R.id.start_slideshow).performClick();
        run(Duration.ofMillis(100));
        Intent started = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoPlayerActivity.class.getName(), started.getComponent().getClassName());

        PhotoPlayerActivity player = Robolectric.buildActivity(PhotoPlayerActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) player.findViewById(R.id.photo_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // 5500 ms covers one five-second step plus a margin but not a second step, so the pager
        // must be exactly on page 1.
        run(Duration.ofMillis(5500)); // the picked speed is 3 + 2 seconds a photo
        assertEquals(1, pager.getCurrentItem());

        player.findViewById(R.id.play_pause).performClick();
        // While paused, 12 seconds, more than two steps, must leave the pager on page 1.
        run(Duration.ofSeconds(12));
        assertEquals(1, pager.getCurrentItem());
        player.findViewById(R.id.play_pause).performClick();
        // After resuming, one more step reaches page 2, the last of the three photos.
        run(Duration.ofMillis(5500));
        assertEquals(2, pager.getCurrentItem());

        // The token is taken while the stream runs; after stop, the sticky PlaybackStatus on that
        // token's controller must read STOPPED.
        StreamToken token = player.presenter.getStreamToken();
        player.findViewById(R.id.stop_streaming).performClick();
        run(Duration.ofMillis(100));
        assertTrue(player.isFinishing());
        assertEquals(PlaybackState.STOPPED, AllConnectApplication.getComponent().getNetworkMonitor()
                .getController(token).getStickyEvent(PlaybackStatus.class).getPlayState());
    }
}
