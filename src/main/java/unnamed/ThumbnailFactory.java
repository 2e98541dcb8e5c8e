/*
 * Supplies the PlaylistSource. Each call fetches a MediaManager and passes it to
 * MediaModule.createThumbnails, which wraps it in a new LocalPlaylistsProvider whatever the
 * module's media and source types.
 */
package unnamed;

import javax.inject.Provider;

public final class ThumbnailFactory implements Factory {
  private final MediaModule module;
  private final Provider<MediaManager> itemProvider;

  @Override
  public Object get() {
    return createThumbnails();
  }

  public ThumbnailFactory(
      MediaModule module, 
      Provider<MediaManager> itemProvider) {
    assert module != null;
    this.module = module;
    assert itemProvider != null;
    this.itemProvider = itemProvider;
  }

  /**
   * The module method returns a newly constructed object, so this null check cannot fail on that
   * path.
   */
  public PlaylistSource createThumbnails() {
    return Preconditions.checkNotNull(
        module.createThumbnails(itemProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  public static Factory<PlaylistSource> create(
      MediaModule module,
      Provider<MediaManager> itemProvider) {
    return new ThumbnailFactory(module, itemProvider);
  }
}
