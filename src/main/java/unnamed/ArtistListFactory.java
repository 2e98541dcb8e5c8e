/*
 * Supplies the ArtistSource. Every call pulls a MediaManager from its provider and passes it to
 * MediaModule.createArtistList, which wraps it in a new LocalArtistsProvider for any media or
 * source type.
 */
package unnamed;

import javax.inject.Provider;

public final class ArtistListFactory implements Factory {
  private final MediaModule module;
  private final Provider<MediaManager> itemProvider;

  @Override
  public Object get() {
    return createArtistList();
  }

  public ArtistListFactory(
      MediaModule module, 
      Provider<MediaManager> itemProvider) {
    assert module != null;
    this.module = module;
    assert itemProvider != null;
    this.itemProvider = itemProvider;
  }

  /**
   * The MediaManager is requested anew on each call, so whether artist lists share one depends on
   * how that provider is bound.
   */
  public ArtistSource createArtistList() {
    return Preconditions.checkNotNull(
        module.createArtistList(
            itemProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ArtistSource> create(
      MediaModule module,
      Provider<MediaManager> itemProvider) {
    return new ArtistListFactory(module, itemProvider);
  }
}
