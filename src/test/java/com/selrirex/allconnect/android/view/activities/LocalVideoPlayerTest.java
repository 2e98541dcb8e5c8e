/*
 * Drives a run from the launcher screen through the phone's device and media screens into
 * LocalVideoPlayerActivity, moves the playing video to the renderer that UpnpDevicesStandIn
 * exposes, and then sends a song to that renderer. Robolectric records started activities without
 * launching them, so each step reads the intent with getNextStartedActivity and builds the next
 * activity from it. The media lists fill from background work, so waits go through
 * MediaContentScreenTest.await, which polls while running the main looper. setUp prepares wifi,
 * the UPnP service binding, the fake media store and two cache files, and tearDown shuts the
 * devices down.
 */
package com.selrirex.allconnect.android.view.activities;

import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.await;
import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.find;
import static com.selrirex.allconnect.android.view.activities.MediaContentScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;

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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import standin.upnp.UpnpDevicesStandIn;
import unnamed.MediaType2;

/**
 * Local video (job 10): from the launcher's menu entry for the phone, its device screen's Videos
 * opens a video of the phone in the local player, and "switch device" moves it to the UPnP renderer
 * stand-in; a song picked in that TV's media screen plays there next.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoPlayerTest {

    private Application application;
    private UpnpDevicesStandIn devices;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // Registers the binder of a freshly created AllConnectUpnpService, so a bindService call
        // for that component is answered with it; without this, the activities' service connection
        // would never be delivered under Robolectric.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        // The devices get a fresh temporary directory on each run, apart from the cache dir that
        // the fake media store reads.
        devices = new UpnpDevicesStandIn(Files.createTempDirectory("media").toFile());
        File dir = application.getCacheDir();
        // The two files written below sit in the same dir the fake media store is installed at;
        // the player's URI is later checked to end with /clip1.mp4.
        FakeMediaStore.install(dir.getPath());
        for (String name : new String[] {"clip1.mp4", "song1.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each file holds 4096 zero bytes; this test never decodes them, so only their
                // presence and size matter.
                out.write(new byte[4096]);
            }
        }
    }

    @After
    public void tearDown() {
        // setUp starts a new set of devices for every test, so each set is shut down here.
        devices.shutdown();
    }

    /**
     * Returns the row whose R.id.name label reads name exactly, or null. Only attached children
     * are checked, so a row not yet bound reads as absent, which is why callers wait for a
     * non-null result.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.name);
            // contentEquals compares against the CharSequence from getText without converting it,
            // and the null check skips rows that have no R.id.name view.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends a real touch down and up at the child's centre through the parent, for lists whose
     * rows react to touch events rather than to performClick. Left and top are relative to the
     * parent, so a child at left 0 with width 300 is tapped at x 150.
     */
    static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and comes 50 ms later, a short press; the one-second
        // idle then runs whatever the tap posted to the main looper.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void videoPlaysOnThePhoneAndMovesToTheRenderer() throws Exception {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        DevicesActivity start = Robolectric.buildActivity(DevicesActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) start.findViewById(R.id.tool_bar)).getMenu();
        assertEquals(application.getString(R.string.local_media), menu.findItem(R.id.action_local_media).getTitle());
        // Invokes the toolbar item directly; the assertion below expects it to open the phone's
        // own device screen, whose id is LOCAL_DEVICE_ID.
        menu.performIdentifierAction(R.id.action_local_media, 0);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals("LOCAL_DEVICE_ID", opened.getStringExtra("DEVICE_ID_ARG"));
        DeviceActivity phone = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceScreenTest.button((ViewGroup) phone.findViewById(R.id.sources_container),
                application.getString(R.string.videos)).performClick();
        final MediaContentActivity videos = Robolectric.buildActivity(MediaContentActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        final ViewPager albums = (ViewPager) videos.findViewById(R.id.media_content_pager);
        // Page 0 of the videos screen lists albums, and the first row, expected to be Movies, is
        // the one clicked next.
        await("albums", () -> rows(MediaContentScreenTest.pagerChild(videos, albums, 0)).contains("Movies"));
        find(videos.findViewById(R.id.content_frame)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album click shows a fragment tagged VideoFragment, whose view holds the clip list.
        final View clips = videos.getSupportFragmentManager().findFragmentByTag("VideoFragment").getView();
        await("videos", () -> rows(clips).contains("Beach Clip"));
        find(clips).getChildAt(0).performClick();
        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertTrue(video.getVideoURIString(), video.getVideoURIString().endsWith("/clip1.mp4"));
        // Robolectric's VideoView never prepares media on its own, so the test calls the player's
        // prepared listener with a null player; the isPlaying assertion shows that this listener
        // starts playback.
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(player.videoView.isPlaying());

        // Passes the switch-device item straight to the handler, which is expected to start
        // ChangeDeviceActivity.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_device));
        Intent changeDevice = shadowOf(player).getNextStartedActivity();
        assertEquals(ChangeDeviceActivity.class.getName(), changeDevice.getComponent().getClassName());
        ChangeDeviceActivity choose = Robolectric.buildActivity(ChangeDeviceActivity.class, changeDevice)
                .setup().get();
        final RecyclerView devicesList = (RecyclerView) choose.findViewById(R.id.devices_list);
        await("renderer listed", () -> row(devicesList, UpnpDevicesStandIn.RENDERER_NAME) != null);
        // The device list gets a real touch through tap rather than performClick.
        tap(devicesList, row(devicesList, UpnpDevicesStandIn.RENDERER_NAME));
        await("renderer playing", () -> devices.getRenderer().getState() == TransportState.PLAYING);
        final String videoUri = devices.getRenderer().getUri();
        // The renderer receives an http URL, so the local file reaches it over HTTP, not as a file
        // path.
        assertTrue(videoUri, videoUri.startsWith("http"));

        // A song picked in the media screen of the TV goes to it too.
        String tv = shadowOf(choose).getNextStartedActivity().getStringExtra("DEVICE_ID_ARG");
        final MediaContentActivity music = Robolectric.buildActivity(MediaContentActivity.class,
                MediaContentActivity.newIntent(application, tv, MediaType2.AUDIO)).setup().get();
        final ViewPager pager = (ViewPager) music.findViewById(R.id.media_content_pager);
        // Page 3 of the music screen is the song list, as the tab order in MediaContentScreenTest
        // shows; false makes the pager jump there without scrolling.
        pager.setCurrentItem(3, false);
        await("songs", () -> rows(MediaContentScreenTest.pagerChild(music, pager, 3)).contains("Blue Sky"));
        find(MediaContentScreenTest.pagerChild(music, pager, 3)).getChildAt(0).performClick();
        // Holds only once the renderer has a URI that differs from the video's and is also
        // playing, so the song must have replaced the video.
        await("song on the TV", () -> !videoUri.equals(devices.getRenderer().getUri())
                && devices.getRenderer().getState() == TransportState.PLAYING);
    }
}
