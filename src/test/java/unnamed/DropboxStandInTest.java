/*
 * Browses a Dropbox account that the DropboxAPI class reads from a local folder named in a system
 * property, and checks the listings, the media link and the error path. A DirectoryBrowser is
 * built around a listener wrapped by MainThreadSearchListener, and each browse hands its results
 * to a Result through a ContentSource.DirectoryLoader sorted by TitleOrder. Callbacks arrive
 * asynchronously, so Result.await and the link-status loop poll while idling the main looper. The
 * property is cleared after each test, so the failure test starts with no account folder.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dropbox.client2.DropboxAPI;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Dropbox over the SDK stand-in: the account is a local folder. The root and a subfolder browse,
 * directory ids carry no access token, a file gets a link that serves its bytes, and a failed
 * browse reaches the source's callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropboxStandInTest {
    /**
     * Directory IDs are checked never to contain this value.
     */
    private static final String TOKEN = "secret-access-token";

    @After
    public void tearDown() {
        // Without clearing, one test's folder would carry into the next, and the failure test
        // depends on the property being absent.
        System.clearProperty(DropboxAPI.ROOT_PROPERTY);
    }

    @Test
    public void browsesFoldersAndServesFiles() throws Exception {
        File account = newAccount();
        System.setProperty(DropboxAPI.ROOT_PROPERTY, account.getAbsolutePath());
        List<String> errors = new ArrayList<>();
        DirectoryBrowser browser = browser(errors);

        Result root = new Result();
        browser.browseRoot(new ContentSource.DirectoryLoader(root, new TitleOrder()), false);
        root.await();
        assertNotNull("root loaded", root.directory);
        DirectoryInfo music = null;
        MediaInfo movie = null;
        // Finds the Music folder and movie.mp4 by title; only directories have an ID to check, so
        // media items test the empty string.
        for (Object item : root.items) {
            if (item instanceof DirectoryInfo && "Music".equals(((DirectoryInfo) item).getTitle())) {
                music = (DirectoryInfo) item;
            }
            if (item instanceof MediaInfo && "movie.mp4".equals(((MediaInfo) item).getTitle())) {
                movie = (MediaInfo) item;
            }
            String id = item instanceof DirectoryInfo ? ((DirectoryInfo) item).getID() : "";
            assertFalse("no token in " + id, id.contains(TOKEN));
        }
        assertNotNull("Music folder listed", music);
        assertNotNull("movie listed", movie);
        assertFalse(root.directory.getID().contains(TOKEN));

        Result folder = new Result();
        browser.browseDirectory(new ContentSource.DirectoryLoader(folder, new TitleOrder()), music, false);
        folder.await();
        // The Music folder holds only song.mp3, so exactly one item, of audio type, comes back.
        assertEquals(1, folder.items.size());
        MediaInfo song = (MediaInfo) folder.items.iterator().next();
        assertEquals("song.mp3", song.getTitle());
        assertEquals(MediaType2.AUDIO, song.getMediaType());

        final MediaInfo[] resolved = new MediaInfo[1];
        final int[] status = {0};
        // The listener reports completion through onError with a code; the loop below waits for
        // any nonzero code, up to 500 passes of 10 ms, and the success case must report 1.
        browser.refreshMediaUrl(new MediaListener() {
            @Override
            public void onMediaInfo(MediaInfo info) {
                resolved[0] = info;
            }

            @Override
            public void onError(int code) {
                status[0] = code;
            }
        }, song);
        for (int i = 0; i < 500 && status[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, status[0]);
        // The resolved URI is a local http link whose body is the file's own bytes.
        assertTrue(resolved[0].getUri(), resolved[0].getUri().startsWith("http://127.0.0.1:"));
        assertEquals("MP3DATA", read(new URL(resolved[0].getUri()).openStream()));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void failedBrowseReachesTheCallback() throws Exception {
        // No account folder set: every request fails as for an unlinked account.
        List<String> errors = new ArrayList<>();
        DirectoryBrowser browser = browser(errors);
        Result root = new Result();
        browser.browseRoot(new ContentSource.DirectoryLoader(root, new TitleOrder()), false);
        root.await();
        // The loader reports failure code 2, and the wrapped listener gets exactly one message.
        assertEquals(2, root.error);
        assertEquals(1, errors.size());
    }

    private static DirectoryBrowser browser(final List<String> errors) {
        // The inner listener asserts it runs on the main looper, so the wrapper must deliver
        // errors there.
        DropboxListener listener = new MainThreadSearchListener(new DropboxListener() {
            @Override
            public void onError(String message) {
                assertTrue(Looper.getMainLooper() == Looper.myLooper());
                errors.add(message);
            }
        });
        // The browser is reconfigured with the same key, secret, token and listener right after
        // creation, and the tests use it in that state.
        DirectoryBrowser browser = DirectoryBrowser.create("key", "secret", TOKEN, listener);
        browser.reconfigure("key", "secret", TOKEN, listener);
        return browser;
    }

    private static File newAccount() throws Exception {
        // createTempFile only reserves a unique name; the file is deleted so mkdirs below can
        // recreate that path as a folder with Music inside.
        File account = File.createTempFile("dropbox", "");
        account.delete();
        File music = new File(account, "Music");
        music.mkdirs();
        write(new File(music, "song.mp3"), "MP3DATA");
        write(new File(account, "movie.mp4"), "VIDEO");
        // notes.txt is a non-media file next to the media files.
        write(new File(account, "notes.txt"), "not media");
        return account;
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static final class TitleOrder implements java.util.Comparator<Object> {
        @Override
        public int compare(Object a, Object b) {
            return title(a).compareTo(title(b));
        }

        private static String title(Object o) {
            // Prefixing 0 for folders and 1 for media puts every folder before every file, then
            // orders by title: 0Music sorts before 1movie.mp4. Any item that is not a
            // DirectoryInfo is cast to MediaInfo.
            return o instanceof DirectoryInfo ? "0" + ((DirectoryInfo) o).getTitle() : "1" + ((MediaInfo) o).getTitle();
        }
    }

    /**
     * Records either the loaded directory and items or the error code, and sets done for await.
     */
    static final class Result implements ContentSource.LoadCallback {
        DirectoryInfo directory;
        Set<Object> items;
        int error;
        boolean done;

        @Override
        public void onLoaded(DirectoryInfo companion, Set<Object> cache) {
            directory = companion;
            items = cache;
            done = true;
        }

        @Override
        public void onError(int failure) {
            error = failure;
            done = true;
        }

        void await() throws InterruptedException {
            // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper
            // on each pass so posted callbacks run.
            for (int i = 0; i < 500 && !done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("finished", done);
        }
    }
}
