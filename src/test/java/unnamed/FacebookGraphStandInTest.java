/*
 * Lists a user's Facebook albums, album photos, photos and videos through FacebookServiceHolder
 * against a GraphStandIn server that serves a temporary folder. The folder layout sets what the
 * server returns: files under photos and videos, and one album per folder under albums. The
 * manager reaches the server through the facebook.graph.url system property, which is set after
 * the server starts and cleared before it stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.internal.FacebookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.facebook.GraphStandIn;

/**
 * FacebookManager against the Graph stand-in, reached through the holder as MediaManager reaches
 * it: albums (with covers), an album's photos, photos and videos list, and a listed video is
 * served.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookGraphStandInTest {
    private GraphStandIn graph;

    @Before
    public void setUp() throws Exception {
        // The temp file is deleted only to reserve a unique path; write creates the folders under
        // it.
        File dir = File.createTempFile("graph", "");
        dir.delete();
        write(new File(dir, "photos/beach.jpg"), "JPEG1");
        write(new File(dir, "videos/party.mp4"), "MP4VIDEO");
        write(new File(dir, "albums/Trip/first.jpg"), "JPEG2");
        write(new File(dir, "albums/Trip/second.jpg"), "JPEG3");
        graph = new GraphStandIn(dir);
        graph.start(0);
        System.setProperty("facebook.graph.url", graph.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.graph.url");
        graph.stop();
    }

    @Test
    public void listsAlbumsPhotosAndVideos() throws Exception {
        FacebookServiceHolder holder = FacebookServiceHolder.getInstance();
        FacebookManager manager = holder.createFacebookManager("user-token");

        // Each holder call returns a stream; toList().toBlocking().single() waits for it to
        // complete and yields all emitted items as one list.
        List<AlbumInfo> albums = holder.getAlbums(manager, true, true).toList().toBlocking().single();
        assertEquals(1, albums.size());
        assertEquals("Trip", albums.get(0).getTitle());
        // The album's cover is its first photo, served under the server's files path.
        assertTrue(albums.get(0).getArtUrl().endsWith("/files/albums/Trip/first.jpg"));

        List<MediaInfo> albumPhotos = holder.getAlbumPhotos(manager, albums.get(0), true).toList().toBlocking().single();
        assertEquals(2, albumPhotos.size());
        assertEquals("first.jpg", albumPhotos.get(0).getTitle());

        List<MediaInfo> photos = holder.getPhotos(manager, true).toList().toBlocking().single();
        assertEquals(1, photos.size());
        assertEquals(MediaType2.IMAGE, photos.get(0).getMediaType());
        assertEquals("beach.jpg", photos.get(0).getTitle());

        List<MediaInfo> videos = holder.getVideos(manager, true).toList().toBlocking().single();
        assertEquals(1, videos.size());
        MediaInfo video = videos.get(0);
        assertEquals(MediaType2.VIDEO, video.getMediaType());
        assertEquals("video/mp4", video.getMimeType());
        HttpURLConnection connection = (HttpURLConnection) new URL(video.getUri()).openConnection();
        assertEquals(200, connection.getResponseCode());
        // 8 is the byte length of the video's contents, so the whole file is served.
        assertEquals(8, connection.getContentLength());
    }

    @Test
    public void callWithoutTokenIsRefused() throws Exception {
        // A request that carries no access token must get HTTP 400.
        HttpURLConnection connection = (HttpURLConnection) new URL(graph.baseUrl() + "/me/albums").openConnection();
        assertEquals(400, connection.getResponseCode());
    }

    private static void write(File file, String text) throws Exception {
        // The missing parent folders are created first, so nested paths like albums/Trip can be
        // written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
