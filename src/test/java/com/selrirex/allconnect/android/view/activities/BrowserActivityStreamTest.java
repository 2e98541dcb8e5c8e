/*
 * Drives BrowserActivity end to end in Robolectric. setUp writes one small file into a fresh
 * temporary directory, serves it with WebVideoStandIn and publishes that server's base URL under
 * WebHosts.STANDIN_PROPERTY; tearDown clears the property before stopping the server. The
 * streaming test connects a UpnpDevicesStandIn renderer, loads a video page and presses the stream
 * button. It then runs the main looper in real time until the now-playing text has been seen and
 * the renderer reports PLAYING. The second test checks that typed words become an encoded search
 * URL.
 */
package com.selrirex.allconnect.android.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chromecast.allconnect.casttv.R;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowSystemClock;

import standin.upnp.UpnpDevicesStandIn;
import standin.web.WebVideoStandIn;
import unnamed.Device;
import unnamed.RendererStreamBase;
import unnamed.WebHosts;

/**
 * The web browser screen in the real app: the stream button on a Vimeo page opens the URL-parsing
 * dialog, the page's video is found through the web stand-in and handed to the screen, which
 * starts it on the session's device: the UPnP renderer stand-in, connected through the app, plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityStreamTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets its own server.
     */
    private WebVideoStandIn web;

    @Before
    public void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting that file and making a directory under
        // the same name gives a fresh, empty directory for the served files.
        File dir = File.createTempFile("web", "");
        dir.delete();
        dir.mkdirs();
        // The streaming test expects this file name in the renderer's URI under /files/.
        FileOutputStream out = new FileOutputStream(new File(dir, "vimeo-76979871.mp4"));
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        web = new WebVideoStandIn(dir);
        // baseUrl() is read only after start, so the property below carries the address the server
        // actually listens on.
        web.start(0);
        System.setProperty(WebHosts.STANDIN_PROPERTY, web.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before stop, so no later test sees the address of a stopped server.
        System.clearProperty(WebHosts.STANDIN_PROPERTY);
        web.stop();
    }

    @Test
    public void pageVideoIsFoundAndPlaysOnTheRenderer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The same clock advance the other screen tests make before any screen starts; the Wi-Fi
        // connection follows.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(application);
        // The renderer lives for this test only and is shut down in finally, even when an
        // assertion fails.
        UpnpDevicesStandIn devices = new UpnpDevicesStandIn(Files.createTempDirectory("server").toFile());
        try {
            // The connected renderer's address becomes the session device handed to the browser
            // screen.
            Device renderer = RendererStreamBase.connectRenderer(application);
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                    BrowserActivity.newIntent(application, renderer.getAddress(), "Test")).setup().get();

            ((WebView) activity.findViewById(R.id.webview)).loadUrl("https://vimeo.com/76979871");
            activity.findViewById(R.id.webview_stream).performClick();
            // Runs the click's posted work, so the dialog fragment is committed before it is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("parsing dialog shown",
                    activity.getSupportFragmentManager().findFragmentByTag("UrlParsingDialog"));

            String nowPlaying = activity.getString(R.string.now_playing);
            List<String> texts = new ArrayList<>();
            // Each pass sleeps 100 ms of real time and runs 100 ms of looper time, so the loop
            // gives up after about 20 s. It ends early only once the text has been seen on some
            // pass and the renderer also reports PLAYING.
            for (int i = 0; i < 200 && !(texts.contains(nowPlaying)
                    && devices.getRenderer().getState() == TransportState.PLAYING); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // texts only grows, so a message seen on one pass still counts after it has left
                // the screen.
                collectTexts(activity.getWindow().getDecorView(), texts); // the snackbar may go
            }
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("UrlParsingDialog");
            // A fragment that was removed and one that is no longer added both count as a closed
            // dialog.
            assertTrue("dialog closed after the video was found", dialog == null || !dialog.isAdded());
            assertTrue("now playing shown", texts.contains(nowPlaying));
            // The renderer must have been handed the server's URL for the file written in setUp.
            assertEquals(web.baseUrl() + "/files/vimeo-76979871.mp4", devices.getRenderer().getUri());
            assertEquals(TransportState.PLAYING, devices.getRenderer().getState());
        } finally {
            devices.shutdown();
        }
    }

    @Test
    public void searchWordsInTheAddressBarAreSearchedEncoded() {
        Application application = RuntimeEnvironment.getApplication();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.newIntent(application, "LOCAL_DEVICE_ID", "Test")).setup().get();

        // Typed words are submitted from the keyboard, as the address field's editor action does.
        EditText address = (EditText) activity.findViewById(R.id.webview_addr);
        shadowOf(activity).setCurrentFocus(address); // the action hides the keyboard from the focused view
        address.setText("cats & dogs");
        // The expected URL shows that the words are sent as a search query and are not loaded as
        // an address.
        address.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // For example, "cats & dogs" encodes each space as %20 and the ampersand as %26, so the
        // ampersand cannot split the query.
        assertEquals("https://www.bing.com/search?q=cats%20%26%20dogs",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * A depth-first walk that adds the text of every TextView under the view; other leaf views add
     * nothing.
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
