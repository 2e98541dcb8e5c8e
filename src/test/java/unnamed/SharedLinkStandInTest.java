/*
 * Feeds shared links to StreamService2's URL parser and checks what its ConnectionListener
 * reports. setUp serves three small files from a temporary directory through WebVideoStandIn and
 * points WebHosts at it with a system property, which tearDown clears. The first test resolves
 * each link to a video item, checks its URL, title and duration, and plays it on a renderer
 * connected through RendererStreamBase.connectRenderer. The other tests expect a failure for an
 * unknown talk and call the duration parser directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.DevicesActivityStartTest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import standin.upnp.UpnpDevicesStandIn;
import standin.web.WebVideoStandIn;

/**
 * Shared YouTube, Vimeo and TED links, parsed by the UrlParser with the fetchers pointed at the
 * web stand-in: each resolves to a playable video item whose stream is served, with its title and
 * duration in milliseconds, and each plays on the renderer stand-in; a link to a video that does
 * not exist is reported as no video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedLinkStandInTest {
    private WebVideoStandIn web;

    @Before
    public void setUp() throws Exception {
        // A temporary file is deleted and recreated as a directory, giving a fresh directory with
        // a unique name.
        File dir = File.createTempFile("web", "");
        dir.delete();
        dir.mkdirs();
        for (String name : new String[] {"youtube-abc123XYZ_0.mp4", "vimeo-76979871.mp4", "Big_Talk.mp4"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // Eight bytes per file, the count assertPlayable later expects as the served content
            // length.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            out.close();
        }
        web = new WebVideoStandIn(dir);
        web.start(0);
        System.setProperty(WebHosts.STANDIN_PROPERTY, web.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(WebHosts.STANDIN_PROPERTY);
        web.stop();
    }

    /**
     * The class runs under plain Application; this test alone switches to AllConnectApplication
     * because it needs getComponent() to start streams.
     */
    @Test
    @Config(application = AllConnectApplication.class)
    public void youTubeVimeoAndTedLinksResolveAndPlayOnRenderer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        DevicesActivityStartTest.connectWifi(app);
        UpnpDevicesStandIn devices = new UpnpDevicesStandIn(Files.createTempDirectory("server").toFile());
        try {
            Device renderer = RendererStreamBase.connectRenderer(app);
            // Each row holds the shared text, the file name its video URL must end with, and the
            // expected title. The first link sits inside other words, so the parser must find it
            // within the text.
            for (String[] link : new String[][] {
                    {"Watch https://www.youtube.com/watch?v=abc123XYZ_0 now", "youtube-abc123XYZ_0.mp4", "YouTube video abc123XYZ_0"},
                    {"https://vimeo.com/76979871", "vimeo-76979871.mp4", "Vimeo video 76979871"},
                    {"https://www.ted.com/talks/Big_Talk", "Big_Talk.mp4", "TED talk Big_Talk"}}) {
                MediaInfo media = parse(link[0]);
                assertPlayable(media, link[1]);
                assertEquals(link[2], media.getTitle());
                assertEquals(62000, media.getVideoMedia().getDuration());

                // The resolved item, started on the connected renderer stand-in, is played from its own URL.
                AllConnectApplication.getComponent().getNetworkMonitor().startStream(renderer.getAddress(), media);
                // Waits up to 200 rounds of 100 ms looper time plus a 100 ms sleep, about 20
                // seconds, for the renderer to play this item's own URL. The asserts after the
                // loop report which part failed.
                for (int i = 0; i < 200 && !(devices.getRenderer().getState() == TransportState.PLAYING
                        && media.getUri().equals(devices.getRenderer().getUri())); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                assertEquals(media.getUri(), devices.getRenderer().getUri());
                assertEquals(TransportState.PLAYING, devices.getRenderer().getState());
            }
        } finally {
            devices.shutdown();
        }
    }

    @Test
    public void missingVideoIsReported() throws Exception {
        List<String> events = new ArrayList<>();
        run("https://www.ted.com/talks/No_Such_Talk", events);
        assertEquals("[parsing, failed]", events.toString());
    }

    @Test
    public void youTubeDurationWithADayPartIsParsed() {
        // The stand-in only serves "PT1M2S", so the day form goes straight to the loader's parser.
        YouTubeLoader loader = new YouTubeLoader("abc123XYZ_0", null, 0, "key", "key");
        // P1DT2H3M4S is 86400 + 7200 + 180 + 4 = 93784 seconds, so 93784000 ms; PT1M2S is 62
        // seconds, so 62000 ms.
        assertEquals(93784000, loader.parseIsoDuration("P1DT2H3M4S"));
        assertEquals(62000, loader.parseIsoDuration("PT1M2S"));
    }

    /**
     * The item must be a video whose URL ends in the expected file name and answers HTTP 200 with
     * an 8-byte body.
     */
    private static void assertPlayable(MediaInfo media, String file) throws Exception {
        assertNotNull(media);
        assertEquals(MediaType2.VIDEO, media.getMediaType());
        assertTrue(media.getUri(), media.getUri().endsWith("/" + file));
        HttpURLConnection connection = (HttpURLConnection) new URL(media.getUri()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(8, connection.getContentLength());
    }

    private MediaInfo parse(String text) throws Exception {
        List<String> events = new ArrayList<>();
        MediaInfo media = run(text, events);
        assertEquals("[parsing, media]", events.toString());
        return media;
    }

    private MediaInfo run(String text, final List<String> events) throws Exception {
        // A one-element array lets the anonymous listener hand the item back out.
        final MediaInfo[] found = new MediaInfo[1];
        StreamService2 parser = new StreamService2(null);
        // In this test, onDeviceSelected is recorded as parsing, onMediaChanged as media,
        // onConnecting as failed and onDisconnected as playlist.
        parser.parseUrl(text, new ConnectionListener() {
            @Override
            public void onConnecting() {
                events.add("failed");
            }

            @Override
            public void onDeviceSelected(String deviceId) {
                events.add("parsing");
            }

            @Override
            public void onMediaChanged(MediaInfo info) {
                found[0] = info;
                events.add("media");
            }

            @Override
            public void onDisconnected() {
                events.add("playlist");
            }
        }, "Test");
        // Waits up to 1000 rounds of 10 ms, idling the main looper each time, until two events
        // have arrived. found[0] stays null if onMediaChanged never ran.
        for (int i = 0; i < 1000 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        parser.detach();
        return found[0];
    }
}
