package unnamed;

import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;

import java.util.Comparator;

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
   * Both load overloads do nothing, so the LoadCallback is never invoked.
   */
  @Override
  public void load(LoadCallback callback, Comparator<Object> comparator) {

  }

  @Override
  public void load(LoadCallback callback, Comparator<Object> comparator, DirectoryInfo dirInfo) {

  }

  /**
   * Creating a directory always throws for this source.
   */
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
    // Paired with the fixed name "Local", which LocalDevice2 also reports.
    return SourceType.LOCAL;
  }

  @Override
  public String getName() {
    return "Local";
  }
}
