/*
 * Drives the real app under Robolectric against a GraphStandIn server that serves files from a
 * temporary folder. setUp writes three media files and points the "facebook.graph.url" system
 * property at that server; tearDown clears the property and stops the server. The single test
 * starts at the launcher, taps the renderer that UpnpDevicesStandIn provides, opens the Graph
 * media screen for photos and then for videos, and checks that the renderer plays each file by
 * reading its URI back. The helpers find a view by its text, tap its nearest clickable ancestor,
 * poll the main looper until expected text appears, and collect all texts after a forced layout.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.AllConnectUpnpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import standin.facebook.GraphStandIn;
import standin.upnp.UpnpDevicesStandIn;

/**
 * The Facebook media screen in the real app, its Graph calls answered by the Graph stand-in: from
 * the launcher, the renderer's device screen -> Online -> Facebook signs in through the sign-in
 * stand-in; Photos lists the photo albums and a photo shows on the renderer stand-in, Videos lists
 * the videos' album and a video plays there.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookScreenTest {
    private GraphStandIn graph;

    @Before
    public void setUp() throws Exception {
        // createTempFile reserves a unique name and delete frees the path, so write's mkdirs can
        // then create it as a directory.
        File dir = File.createTempFile("graph", "");
        dir.delete();
        // Each file holds its own name as its content, so the reads at the end of the test can
        // tell which file the renderer fetched.
        write(new File(dir, "photos/beach.jpg"));
        write(new File(dir, "albums/Summer Trip/first.jpg"));
        write(new File(dir, "videos/party.mp4"));
        graph = new GraphStandIn(dir);
        graph.start(0);
        // The property is set before any activity is built and cleared in tearDown, so later tests
        // don't see this server's URL.
        System.setProperty("facebook.graph.url", graph.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.graph.url");
        graph.stop();
    }

    @Test
    public void signsInFromTheDeviceScreenShowsAPhotoAndPlaysAVideoOnTheRenderer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // Robolectric then answers bindService for this component with the binder of a real
        // AllConnectUpnpService created in-process, so the activities' service connection
        // succeeds.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AllConnectUpnpService.class),
                Robolectric.buildService(AllConnectUpnpService.class).create().get().onBind(new Intent()));
        // UpnpDevicesStandIn gets its own temporary media folder and is shut down in the finally
        // block, so it is released even when an assertion fails.
        final UpnpDevicesStandIn devices = new UpnpDevicesStandIn(Files.createTempDirectory("media").toFile());
        try {
            // Built from the package's launch intent, so the test enters through the same activity
            // the launcher would start.
            DevicesActivity launcher = Robolectric.buildActivity(DevicesActivity.class, application.getPackageManager()
                    .getLaunchIntentForPackage(application.getPackageName())).setup().get();
            tap(launcher.findViewById(R.id.devices_pager), UpnpDevicesStandIn.RENDERER_NAME);
            // getNextStartedActivity returns the intent that the renderer tap started; building
            // from it carries that intent's extras into DeviceActivity.
            DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            openFacebook(device, application.getString(R.string.photos));
            // Signed in through the stand-in: the Graph stand-in's albums are listed.
            FacebookMediaContentActivity photos = show(shadowOf(device).getNextStartedActivity(), "Summer Trip");
            assertTrue(texts(photos).toString(), texts(photos).contains("Summer Trip"));
            // Row 0 is the only album, "Summer Trip". Clicking it adds PhotoFragment, and the idle
            // lets that fragment transaction run before the fragment is looked up by tag.
            MediaContentScreenTest.find(photos.findViewById(R.id.content_frame)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final View album = photos.getSupportFragmentManager().findFragmentByTag("PhotoFragment").getView();
            // The album folder holds exactly one file, so a child count of 1 means its photo list
            // has loaded.
            MediaContentScreenTest.await("photos", () -> MediaContentScreenTest.find(album).getChildCount() == 1);
            MediaContentScreenTest.find(album).getChildAt(0).performClick();
            MediaContentScreenTest.await("photo on the renderer",
                    () -> devices.getRenderer().getState() == TransportState.PLAYING);
            // This URI is kept so that the video wait can require a different URI, because the
            // renderer may still report PLAYING for the photo.
            final String photoUri = devices.getRenderer().getUri();
            try (InputStream in = new URL(photoUri).openStream()) {
                assertEquals("first.jpg", new String(in.readAllBytes(), "UTF-8"));
            }

            // The videos come as one album named "Videos"; its video plays on the renderer.
            openFacebook(device, application.getString(R.string.videos));
            FacebookMediaContentActivity videos = show(shadowOf(device).getNextStartedActivity(), "Videos");
            assertTrue(texts(videos).toString(), texts(videos).contains("Videos"));
            MediaContentScreenTest.find(videos.findViewById(R.id.content_frame)).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final View videoAlbum = videos.getSupportFragmentManager().findFragmentByTag("VideoFragment").getView();
            MediaContentScreenTest.await("videos", () -> MediaContentScreenTest.find(videoAlbum).getChildCount() == 1);
            MediaContentScreenTest.find(videoAlbum).getChildAt(0).performClick();
            MediaContentScreenTest.await("video on the renderer", () -> devices.getRenderer().getState()
                    == TransportState.PLAYING && !photoUri.equals(devices.getRenderer().getUri()));
            try (InputStream in = new URL(devices.getRenderer().getUri()).openStream()) {
                assertEquals("party.mp4", new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            // Runs whether the test passes or fails.
            devices.shutdown();
        }
    }

    /** Online -> Facebook on the device screen, then the Photos or Videos choice. */
    private static void openFacebook(DeviceActivity device, String choice) throws Exception {
        tap(device.findViewById(R.id.sources_container), device.getString(R.string.online));
        // The Online tap shows SupportedOnlinesDialog. Tapping the Graph entry inside its view
        // opens an AlertDialog whose list holds the Photos and Videos choices.
        tap(((DialogFragment) device.getSupportFragmentManager().findFragmentByTag("SupportedOnlinesDialog"))
                .getView(), device.getString(R.string.facebook));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every entry whose text equals choice is clicked; if none matches, nothing is clicked and
        // no media screen starts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(list.getAdapter().getItem(i).toString())) {
                // The item is clicked with a null view and an id equal to its position.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the text shows in the view, then taps it. */
    private static void tap(View root, String text) throws Exception {
        MediaContentScreenTest.await(text, () -> findText(root, text) != null);
        View view = findText(root, text);
        // Text views inside rows usually have no listener of their own, so the walk climbs through
        // parents until one has a listener; some ancestor must have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first pre-order search that returns the first TextView whose text equals text exactly,
     * or null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition keeps leaf views from being scanned for
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, which is roughly 5 s, while the Graph answer
     * arrives off the main thread. The activity is returned even if wanted never shows, so the
     * caller's assertTrue fails and prints the texts it found.
     */
    private static FacebookMediaContentActivity show(Intent intent, String wanted) throws Exception {
        FacebookMediaContentActivity activity = Robolectric.buildActivity(FacebookMediaContentActivity.class, intent)
                .setup().get();
        for (int i = 0; i < 500 && !texts(activity).contains(wanted); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static List<String> texts(FacebookMediaContentActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Lists create their row views only during measure and layout, so the decor view is laid
        // out at a fixed 1080x1920 before its texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /**
     * The bytes written are the file's name in UTF-8; for example, "party.mp4" gives the string
     * the video assertion expects.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(file.getName().getBytes("UTF-8"));
        out.close();
    }

    /**
     * A TextView's own text is collected and the walk does not go below it; groups are searched
     * child by child in order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
