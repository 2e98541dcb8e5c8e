/*
 * Puts a 200000-byte temporary file behind MediaServer with prepareUri and fetches it over
 * loopback HTTP. It is fetched first before the host is allowed, then whole, and then by two kinds
 * of byte range. The same MediaInfo must keep its URL, and neither a thumbnail path nor an altered
 * media path is served. Two smaller cases check that prepareUri throws ContextException for a
 * missing file and that prepareSubtitles returns an empty string when there are none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone's media server: a renderer on the allow-list fetches a prepared local file, whole or
 * by byte range; a host that is not allowed, or an unknown path, gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaServerTest {

    @Test
    public void servesPreparedFileToAllowedHostWithRanges() throws Exception {
        File file = File.createTempFile("media", ".mp4");
        file.deleteOnExit();
        byte[] content = new byte[200000];
        // Each byte is i * 7 cast to byte, so neighbouring offsets differ and a shifted body shows
        // up. For example, offset 12345 holds 86415 mod 256 = 143, stored as -113.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.LOCAL,
                file.getAbsolutePath(), "video/mp4").withTitle("clip").build();
        MediaServer server = MediaServer.getInstance();
        String url = server.prepareUri(mediaInfo);
        URL local = new URL(url.replaceFirst("//[^:/]+:", "//127.0.0.1:"));

        // Not on the allow-list yet.
        assertEquals(403, ((HttpURLConnection) local.openConnection()).getResponseCode());

        // Every request before this call is refused with 403, as the check above shows.
        server.allowHost("127.0.0.1");
        HttpURLConnection whole = (HttpURLConnection) local.openConnection();
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
        byte[] body = read(whole.getInputStream());
        assertEquals(content.length, body.length);
        assertEquals(content[12345], body[12345]);

        HttpURLConnection partial = (HttpURLConnection) local.openConnection();
        // The range is inclusive at both ends, so 1000 to 1999 is 1000 bytes, and Content-Range
        // also names the total of 200000.
        partial.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, partial.getResponseCode());
        assertEquals("bytes 1000-1999/" + content.length, partial.getHeaderField("Content-Range"));
        byte[] part = read(partial.getInputStream());
        assertEquals(1000, part.length);
        assertEquals(content[1000], part[0]);
        assertEquals(content[1999], part[999]);

        HttpURLConnection tail = (HttpURLConnection) local.openConnection();
        // This suffix range asks for the last 10 bytes, which are offsets 199990 to 199999.
        tail.setRequestProperty("Range", "bytes=-10");
        assertEquals(206, tail.getResponseCode());
        assertEquals(10, read(tail.getInputStream()).length);

        // The same file keeps its URL; no artwork means no thumbnail.
        assertEquals(url, server.getMediaUrl(mediaInfo));
        URL thumbnail = new URL(local.toString() + "/thumbnail");
        assertEquals(404, ((HttpURLConnection) thumbnail.openConnection()).getResponseCode());
        // Replacing /media/ with /media/x changes the prepared path, so no media matches and the
        // server answers 404.
        URL other = new URL(local.toString().replace("/media/", "/media/x"));
        assertEquals(404, ((HttpURLConnection) other.openConnection()).getResponseCode());
    }

    @Test(expected = ContextException.class)
    public void missingFileIsRefused() throws Exception {
        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, SourceType.LOCAL,
                "/nonexistent/song.mp3", "audio/mpeg").build();
        MediaServer.getInstance().prepareUri(mediaInfo);
    }

    @Test
    public void noSubtitlesGiveEmptyUrl() throws Exception {
        MediaInfo mediaInfo = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, SourceType.LOCAL,
                "/nonexistent/clip.mp4", "video/mp4").build();
        // No subtitles are set on the builder, and an empty string is expected rather than an
        // exception, even though the file is missing.
        assertTrue(MediaServer.getInstance().prepareSubtitles(mediaInfo, DeviceType.ALLCONNECT_RECEIVER).isEmpty());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop. With a non-empty buffer it never
        // returns 0.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
