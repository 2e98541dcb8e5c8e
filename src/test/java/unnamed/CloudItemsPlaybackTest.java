/*
 * Sets up a temporary directory that serves as both the Dropbox root and the Graph server's file
 * source, picks one item from each service and starts it through the StreamManager inherited from
 * RendererStreamBase. The loop then waits until the renderer has a new URI and is PLAYING, and
 * compares the bytes the renderer fetched with that file's size. The two files have different
 * sizes, 1300 and 1400 bytes, so the count shows which file was actually served. stopGraph clears
 * both system properties so later tests do not see these roots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.facebook.GraphStandIn;

/**
 * A Dropbox file (SDK stand-in) listed by the app's DropboxSource and a Facebook video
 * (Graph stand-in) listed by its FacebookMediaRepository are started through the app's
 * StreamManager; the renderer stand-in gets a URI it fetches the file's bytes from, and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudItemsPlaybackTest extends RendererStreamBase {
    private GraphStandIn graph;

    @After
    public void stopGraph() {
        System.clearProperty(DropboxAPI.ROOT_PROPERTY);
        System.clearProperty("facebook.graph.url");
        graph.stop();
    }

    @Test
    public void dropboxFileAndFacebookVideoPlayOnTheRenderer() throws Exception {
        File dir = Files.createTempDirectory("cloud").toFile();
        new File(dir, "videos").mkdirs();
        // The sizes differ on purpose: 1300 marks the Dropbox file, and 1400 marks the Facebook
        // video under videos/.
        Files.write(new File(dir, "movie.mp4").toPath(), new byte[1300]);
        Files.write(new File(dir, "videos/party.mp4").toPath(), new byte[1400]);
        System.setProperty(DropboxAPI.ROOT_PROPERTY, dir.getPath());
        graph = new GraphStandIn(dir);
        graph.start(0);
        // FacebookMediaRepository is sent to the local Graph server through this property, at the
        // port chosen when the server started on port 0.
        System.setProperty("facebook.graph.url", graph.baseUrl());

        // Stores a Dropbox token in DropboxPrefs before the source is built.
        application.getSharedPreferences("DropboxPrefs", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_DROPBOX_TOKEN", "saved-token").commit();
        MediaManager manager = MediaManager.getInstance(application);
        DropboxSource dropbox = new DropboxSource(manager, application);
        dropbox.onStatusChanged(new FileBrowserPresenter.BrowseCallbacks() {
            public void onLoading() { }
            public void onLoaded() { }
            public void onStatusUpdate() { }
            // A browse error throws, so the test fails at once instead of waiting in root.await.
            public void onError(String message) { throw new AssertionError(message); }
        });
        DropboxStandInTest.Result root = new DropboxStandInTest.Result();
        dropbox.load(root, new DropboxStandInTest.TitleOrder());
        root.await();
        MediaInfo file = null;
        // Folders are skipped by the instanceof test; if several files were listed, the last one
        // would win.
        for (Object item : root.items) {
            if (item instanceof MediaInfo) file = (MediaInfo) item;
        }
        MediaInfo video = new FacebookMediaRepository(manager, "user-token", MediaType2.VIDEO)
                .loadAlbumMedia(null).toBlocking().single();

        for (final MediaInfo item : Arrays.asList(file, video)) {
            // The URI from before the start is saved so the wait only passes once the renderer has
            // taken a new one, not the previous item's.
            final String before = devices.getRenderer().getUri();
            streams.startStream(renderer.getAddress(), item);
            await(item.getTitle() + " playing", new Callable<Boolean>() {
                public Boolean call() {
                    String uri = devices.getRenderer().getUri();
                    return uri != null && !uri.equals(before) && devices.getRenderer().getState() == TransportState.PLAYING;
                }
            });
            // The renderer fetched exactly the file's byte count: 1300 for the Dropbox item, 1400
            // for the video.
            assertEquals(item.getTitle(), item == file ? 1300 : 1400, fetchedBytes());
        }
    }
}
