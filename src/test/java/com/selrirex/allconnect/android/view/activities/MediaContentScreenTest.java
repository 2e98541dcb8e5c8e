/*
 * Checks the phone's media screens against the entries FakeMediaStore installs, and supplies the
 * waiting and view-search helpers that the other screen tests import. await polls a condition
 * while running the main looper and sleeping in real time, because the lists fill from background
 * loads. rows, find and firstText read what a list shows by walking the view tree depth first, and
 * pagerChild makes a pager page's fragment exist so its view can be read. The first test walks
 * every tab of music, photos and videos, opens a clip and searches; the second serves artist
 * images from AudioDbStandIn and compares pixels.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;

import standin.audiodb.AudioDbStandIn;
import unnamed.MediaType2;

/**
 * The phone's media (job 7): with MediaStore holding songs, videos and photos (FakeMediaStore),
 * each tab of the media screen lists them, a video album lists its videos and opens one in the
 * local player, and search finds a song by title and an artist by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaContentScreenTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // Each test installs the fake media store at the cache dir before any media screen is
        // built.
        FakeMediaStore.install(application.getCacheDir().getPath());
    }

    /**
     * Allows the check up to 30 seconds of wall time. Each round advances the main looper by 250
     * ms of shadow time and then sleeps 250 ms so worker threads can progress. If the deadline
     * passes while the check is still false, assertTrue fails with the message what. A check that
     * already holds returns at once, with no idling.
     */
    static void await(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
    }

    /** The texts shown in the rows of the first list in the view. */
    static List<String> rows(View root) {
        RecyclerView list = find(root);
        List<String> texts = new ArrayList<>();
        // A missing list gives an empty result rather than null, so conditions such as isEmpty or
        // contains need no null check.
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = firstText(list.getChildAt(i));
                // A row with no non-empty TextView still counts as an empty string, so the result
                // has one entry per attached row; rows that are not attached are not seen.
                texts.add(title == null ? "" : title.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Pre-order depth-first search that returns the first RecyclerView it meets, the view itself
     * included. It does not look inside a RecyclerView it has found, and returns null when there
     * is none.
     */
    static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView firstText(View view) {
        // Empty TextViews are skipped so that a blank label earlier in a row does not hide its
        // title; the walk is depth first, as in find.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the media screen for the phone itself, LOCAL_DEVICE_ID, with one media type.
     */
    static MediaContentActivity open(Application app, MediaType2 type) {
        return Robolectric.buildActivity(MediaContentActivity.class,
                MediaContentActivity.newIntent(app, "LOCAL_DEVICE_ID", type)).setup().get();
    }

    /** Shows each page of the pager in turn and returns what its list shows. */
    private static List<String> pages(final MediaContentActivity activity, final int count) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.media_content_pager);
        final List<String> shown = new ArrayList<>();
        for (int page = 0; page < count; page++) {
            // false makes the pager jump without scrolling. Every page must show at least one row,
            // or the await fails after 30 seconds; index is a final copy of page for the lambda.
            pager.setCurrentItem(page, false);
            final int index = page;
            await("page " + page, () -> !rows(pagerChild(activity, pager, index)).isEmpty());
            shown.add(rows(pagerChild(activity, pager, index)).toString());
        }
        return shown;
    }

    static View pagerChild(MediaContentActivity activity, ViewPager pager, int index) {
        // instantiateItem hands back the page's fragment, adding it if needed, and finishUpdate
        // commits the transaction the adapter began, so getView returns the page's view and not
        // null.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return fragment.getView();
    }

    @Test
    public void tabsListTheMediaStoreAndSearchFindsSongAndArtist() throws Exception {
        MediaContentActivity music = open(application, MediaType2.AUDIO);
        List<String> tabs = pages(music, 4);
        // These expectations fix the tab order: page 2 lists artists and page 3 lists songs, which
        // the artist-art test and LocalVideoPlayerTest rely on.
        assertEquals("[[Desert Songs, Northern Lights], [Road Trip], [Alma Rivers, Bruno Stone],"
                + " [Blue Sky, Green Field, Red Road]]", tabs.toString());
        View artists = pagerChild(music, (ViewPager) music.findViewById(R.id.media_content_pager), 2);
        TextView tracks = (TextView) find(artists).getChildAt(0).findViewById(R.id.subtitle);
        // The first artist row is Alma Rivers, per the list above, and its subtitle counts that
        // artist's tracks.
        assertEquals("2 tracks", tracks.getText().toString());

        MediaContentActivity photos = open(application, MediaType2.IMAGE);
        assertEquals("[[Camera], [September, 2020]]", pages(photos, 2).toString());
        View timeline = pagerChild(photos, (ViewPager) photos.findViewById(R.id.media_content_pager), 1);
        TextView count = (TextView) find(timeline).getChildAt(0).findViewById(R.id.subtitle);
        // The first timeline row's subtitle counts the photos in its group.
        assertEquals("3 photos", count.getText().toString());
        final MediaContentActivity videos = open(application, MediaType2.VIDEO);
        assertEquals("[[Movies], [September, 2020]]", pages(videos, 2).toString());
        ((ViewPager) videos.findViewById(R.id.media_content_pager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        find(videos.findViewById(R.id.content_frame)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View clips = videos.getSupportFragmentManager().findFragmentByTag("VideoFragment").getView();
        // Waits for exactly two clips before reading their order.
        await("videos", () -> rows(clips).size() == 2);
        assertEquals("[Beach Clip, Party Clip]", rows(clips).toString());
        find(clips).getChildAt(0).performClick();
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player intent carries the clicked clip's MediaInfo under MEDIA_INFO_ARG.
        assertEquals("Beach Clip", ((MediaInfo) player.getParcelableExtra("MEDIA_INFO_ARG")).getTitle());

        music.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        // The search item shows a fragment tagged SearchListFragment; setting its text is what
        // drives the search. The lowercase queries below must match the capitalised song title and
        // artist name in the same list.
        final View search = music.getSupportFragmentManager().findFragmentByTag("SearchListFragment").getView();
        ((EditText) search.findViewById(R.id.search_text)).setText("green");
        await("song found", () -> rows(search).contains("Green Field"));
        ((EditText) search.findViewById(R.id.search_text)).setText("bruno");
        await("artist found", () -> rows(search).contains("Bruno Stone"));
    }

    /**
     * Artist art (job 21): from the launcher, through the phone's own device screen, the Artists tab
     * of the phone's music shows the audio database stand-in's image for the artist it has one of
     * and the placeholder for the other.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistArtComesFromTheAudioDatabase() throws Exception {
        // NATIVE graphics mode gives bitmaps real pixels, so the compress, decode and getPixel
        // calls here read actual colours.
        File images = Files.createTempDirectory("audiodb").toFile();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Only Alma Rivers gets an image file, which leaves Bruno Stone's row to show the
        // placeholder.
        try (FileOutputStream out = new FileOutputStream(new File(images, "Alma Rivers.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AudioDbStandIn audioDb = new AudioDbStandIn(images);
        audioDb.start(0);
        // The server's base URL is set as the audiodb.url system property before any screen is
        // built; the finally block stops the server and clears the property even when an assertion
        // fails.
        System.setProperty("audiodb.url", audioDb.baseUrl());
        try {
            DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, application.getPackageManager()
                    .getLaunchIntentForPackage(application.getPackageName())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((Toolbar) devices.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.action_local_media, 0);
            DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class,
                    shadowOf(devices).getNextStartedActivity()).setup().get();
            // The Music source may not be shown yet, so click waits for its text before clicking.
            click(device.findViewById(R.id.sources_container), application.getString(R.string.music));
            final MediaContentActivity music = Robolectric.buildActivity(MediaContentActivity.class,
                    shadowOf(device).getNextStartedActivity()).setup().get();
            final ViewPager pager = (ViewPager) music.findViewById(R.id.media_content_pager);
            pager.setCurrentItem(2, false);
            // The art arrives asynchronously, so await polls until the centre of the first artist
            // row's image is red; while no bitmap is set, thumbColor returns 0.
            await("art of Alma Rivers", () -> thumbColor(pagerChild(music, pager, 2), 0) == Color.RED);
            int placeholder = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_artist_art)
                    .getPixel(0, 0);
            // The top-left pixel of the decoded placeholder is compared with the centre pixel of
            // the second row's image.
            assertEquals(placeholder, thumbColor(pagerChild(music, pager, 2), 1));
        } finally {
            audioDb.stop();
            System.clearProperty("audiodb.url");
        }
    }

    /** Clicks the view that shows the text (or the parent that takes its clicks) once it shows. */
    private static void click(final View root, final String text) throws Exception {
        // Waits up to 30 seconds for the text to show.
        await(text, () -> ChromecastFromStartTest.findText(root, text) != null);
        View item = ChromecastFromStartTest.findText(root, text);
        // The label itself usually has no click listener, so the loop climbs to the nearest
        // ancestor that has one, such as the row.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** The colour at the middle of the row's artist image, 0 while it has none. */
    private static int thumbColor(View list, int row) {
        // getChildAt returns null for a row that is not attached. An image that is not a
        // BitmapDrawable, including none at all, gives 0.
        View view = find(list).getChildAt(row);
        Drawable image = view == null ? null : ((ImageView) view.findViewById(R.id.artist_thumbnail)).getDrawable();
        if (!(image instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        // Samples the centre pixel; for a bitmap 8 wide and 8 high, that is pixel (4, 4).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
