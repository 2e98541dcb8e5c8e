package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Local file browsing: a folder lists its subfolders and its media files (others are skipped),
 * and a subfolder browses in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalContentSourceTest {

    @Test
    public void listsFoldersAndMedia() throws Exception {
        // createTempFile reserves a unique name, and deleting the empty file frees it. mkdirs then
        // creates that name as the root folder together with Camera.
        File root = File.createTempFile("local", "");
        root.delete();
        new File(root, "Camera").mkdirs();
        write(new File(root, "Camera/photo.jpg"));
        write(new File(root, "clip.mp4"));
        write(new File(root, "readme.txt"));

        LocalContentSource source = new LocalContentSource(null);
        DirectoryInfo rootInfo = new DirectoryInfo.DirectoryInfoBuilder(root.getPath(), null, "root",
                SourceType.LOCAL, root.getPath()).build();
        DropboxStandInTest.Result result = new DropboxStandInTest.Result();
        source.load(result, new DropboxStandInTest.TitleOrder(), rootInfo);
        result.await();

        List<String> titles = new ArrayList<>();
        DirectoryInfo camera = null;
        for (Object item : result.items) {
            if (item instanceof DirectoryInfo) {
                camera = (DirectoryInfo) item;
                titles.add(camera.getTitle());
            } else {
                MediaInfo media = (MediaInfo) item;
                titles.add(media.getTitle());
                assertEquals(MediaType2.VIDEO, media.getMediaType());
                assertTrue(media.getUri().startsWith("file://"));
            }
        }
        // Only two titles appear: readme.txt is dropped as not media, and the image is listed only
        // inside Camera.
        assertEquals("[Camera, clip.mp4]", titles.toString());

        DropboxStandInTest.Result sub = new DropboxStandInTest.Result();
        // camera holds the last DirectoryInfo seen in the root loop, which here is the only one.
        source.load(sub, new DropboxStandInTest.TitleOrder(), camera);
        sub.await();
        assertEquals(1, sub.items.size());
        assertEquals(MediaType2.IMAGE, ((MediaInfo) sub.items.iterator().next()).getMediaType());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writing one byte keeps each file non-empty.
     */
    private static void write(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
    }
}
