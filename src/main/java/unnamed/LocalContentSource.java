/*
 * Lists folders on the device's external storage as a ContentSource. load without a folder builds
 * a root DirectoryInfo for the external storage path and hands it to load with a folder. That
 * method reads the folder on a new thread and passes the filled DirectoryInfo to a
 * DirectoryLoader, which posts the result to the callback on the main thread. refresh, cancel and
 * onStatusChanged do nothing, and createDirectory throws.
 */
package unnamed;

import android.os.Environment;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Content source on the local device.
 */
public class LocalContentSource implements ContentSource {

  private final MediaManager repository;

  @Inject
  public LocalContentSource(final MediaManager repository) {
    this.repository = repository;
  }

  @Override
  public void onStatusChanged(FileBrowserPresenter.BrowseCallbacks callback) {

  }

  /**
   * Loads the phone's external storage folder.
   */
  @Override
  public void load(LoadCallback callback, Comparator<Object> comparator) {
    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    // The root gets null where child folders get their parent's ID, and "Local" as its name.
    load(callback, comparator, new DirectoryInfo.DirectoryInfoBuilder(root, null,
        getName(), SourceType.LOCAL, root).build());
  }

  /**
   * Lists the folder on a background thread: its subfolders and the audio, video and image files
   * in it. The callback hears the result on the main thread (code 1), or code 2 when the folder
   * can't be read.
   */
  @Override
  public void load(LoadCallback callback, Comparator<Object> comparator, final DirectoryInfo dirInfo) {
    final DirectoryLoader loader = new DirectoryLoader(callback, comparator);
    new Thread(new Runnable() {
      @Override
      public void run() {
        File[] files = new File(dirInfo.getPath()).listFiles();
        // listFiles returns null when the path can't be listed. Code 2 reaches DirectoryLoader
        // before any folder was given to it, so the callback gets onError(2).
        if (files == null) {
          loader.onError(2);
          return;
        }
        Map<String, DirectoryInfo> subdirectories = new HashMap<>();
        Map<Integer, MediaInfo> mediaItems = new HashMap<>();
        for (File file : files) {
          if (file.isHidden()) {
            continue;
          }
          String path = file.getAbsolutePath();
          if (file.isDirectory()) {
            subdirectories.put(path, new DirectoryInfo.DirectoryInfoBuilder(path, dirInfo.getID(),
                file.getName(), SourceType.LOCAL, path).build());
            continue;
          }
          String mimeType = MimeUtils.getMimeType(path);
          MediaType2 mediaType = MimeUtils.getMediaTypeOfFile(file.getName());
          // Files whose name gives no media type, or whose path gives a null or empty MIME type,
          // are left out.
          if (mediaType == null || mimeType == null || mimeType.isEmpty()) {
            continue;
          }
          MediaInfo media = new MediaInfo.MediaInfoBuilder(mediaType, SourceType.LOCAL,
              "file://" + path, mimeType)
              .withTitle(file.getName())
              .withLabel(path)
              .withSize(file.length())
              .withDateAdded(new Date(file.lastModified()))
              .build();
          // Entries are keyed by MediaInfo id, so two files with equal ids keep only the later
          // one.
          mediaItems.put(media.getId(), media);
        }
        dirInfo.addSubdirectories(subdirectories);
        dirInfo.addMediaItems(mediaItems);
        dirInfo.setChildCount(subdirectories.size() + mediaItems.size());
        // This must come before onError(1). It stores the folder and fills the sorted set, so code
        // 1 then delivers onLoaded with the folder and its sorted children.
        loader.onDirectoryInfo(dirInfo);
        loader.onError(1);
      }
    }, "LocalContentSource").start();
  }

  @Override
  public void createDirectory(MediaListener listener, String directoryName) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void refresh() {

  }

  @Override
  public void cancel() {

  }

  @Override
  public SourceType getType() {
    return SourceType.LOCAL;
  }

  @Override
  public String getName() {
    return "Local";
  }
}
