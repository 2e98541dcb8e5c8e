/*
 * Supplies the MediaSource for album lists. Every call pulls a MediaManager from its provider and
 * passes it to MediaModule.createAlbumList, which wraps it in a new LocalSongsProvider whatever
 * the module's media or source type.
 */
package unnamed;

import javax.inject.Provider;

public final class AlbumListFactory implements Factory {
  private final MediaModule module;
  private final Provider<MediaManager> itemProvider;

  @Override
  public Object get() {
    return createAlbumList();
  }

  public AlbumListFactory(
      MediaModule module, 
      Provider<MediaManager> itemProvider) {
    assert module != null;
    this.module = module;
    assert itemProvider != null;
    this.itemProvider = itemProvider;
  }

  /**
   * Nothing is cached here: two calls produce two LocalSongsProvider objects, each around whatever
   * MediaManager the provider returned at that moment.
   */
  public MediaSource createAlbumList() {
    return Preconditions.checkNotNull(
        module.createAlbumList(
            itemProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MediaSource> create(
      MediaModule module,
      Provider<MediaManager> itemProvider) {
    return new AlbumListFactory(module, itemProvider);
  }
}
