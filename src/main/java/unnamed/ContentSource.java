package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A source of browsable content.
 */
public interface ContentSource {

  /**
   * change the presenter / listener to receive events
   *
   * @param callback the new event listener
   */
  void onStatusChanged(final FileBrowserPresenter.BrowseCallbacks callback) throws ContextException;

  /**
   * load the content and send it to the listener when it's done
   *
   * @param callback   the listener to receive the events
   * @param comparator that allows sorting the content
   */
  void load(LoadCallback callback, final Comparator<Object> comparator) throws ContextException;

  /**
   * load specific {@literal dirInfo} directory of this supplier
   *
   * @param callback   receives the loaded directory structure when done
   * @param comparator sorts the loaded structure
   * @param dirInfo    the directory to load
   */
  void load(LoadCallback callback, final Comparator<Object> comparator, final DirectoryInfo dirInfo) throws ContextException;

  /**
   * creates a directory in this source
   *
   * @param listener      the callbacks
   * @param directoryName the directory name
   */
  void createDirectory(MediaListener listener, final String directoryName) throws ContextException;

  /**
   * refreshes the content of this source
   */
  void refresh();

  /**
   * cancels any pending work of this source
   */
  void cancel();

  /**
   * @return the type of this source
   */
  SourceType getType();

  /**
   * @return the name of this source
   */
  String getName();

  interface LoadCallback {

    /**
     * called when the directory has been loaded
     *
     * @param companion the loaded directory
     * @param cache     the sorted subdirectories and media items of the directory
     */
    void onLoaded(final DirectoryInfo companion, final Set<Object> cache);

    /**
     * failed to load the contents
     * @param failure status code
     */
    void onError(final int failure);
  }

  /**
   * Collects a directory's subdirectories and media items into one sorted set, then hands the
   * result to the callback on the main thread.
   */
  class DirectoryLoader implements DirectoryListener {

    private final LoadCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Object> items;
    private DirectoryInfo currentDirectory;

    /**
     * @param callback   receives the result on the main thread
     * @param comparator sorts the collected items
     */
    public DirectoryLoader(final LoadCallback callback, final Comparator<Object> comparator) {
      this.callback = callback;
      // A TreeSet also uses the comparator for equality, so two entries that compare as 0 keep
      // only the first one added.
      this.items = new TreeSet<>(comparator);
    }

    @Override
    public void onDirectoryInfo(final DirectoryInfo current) {
      // Only the latest directory is kept, but items build up across calls, so children of earlier
      // directories stay in the set.
      currentDirectory = current;
      for (DirectoryInfo child : current.getSubdirectories().values()) {
        items.add(child);
      }
      for (MediaInfo child : current.getMediaItems().values()) {
        items.add(child);
      }
    }

    @Override
    public void onError(final int failure) {
      /* Status codes 1 and 2 deliver the collected items on the main thread. */
      handler.post(new Runnable() {

        @Override
        public void run() {
          if (1 == failure || 2 == failure) {
            // A finish code that arrives before any onDirectoryInfo call is logged and reported as
            // an error.
            if (null == currentDirectory) {
              Logger.warn("currentDirectory == null, statusCode=%d", failure);
              callback.onError(failure);
            } else {
              // The live set is passed, not a copy, so later onDirectoryInfo calls change what the
              // callback holds.
              callback.onLoaded(currentDirectory, items);
            }
          } else {
            callback.onError(failure);
          }
        }
      });
    }
  }
}
