/*
 * Supplies the ContentSource for storage screens. Each call fetches a MediaManager and a
 * CastManager and lets StorageModule.createSource choose a DMS, Dropbox or local source from the
 * module's source type.
 */
package unnamed;

import javax.inject.Provider;

public final class StorageSourceFactory implements Factory {
  private final StorageModule module;
  private final Provider<MediaManager> itemProvider;
  private final Provider<CastManager> castManagerProvider;

  @Override
  public Object get() {
    return createSource();
  }

  public StorageSourceFactory(
      StorageModule module,
      Provider<MediaManager> itemProvider,
      Provider<CastManager> castManagerProvider) {
    assert module != null;
    this.module = module;
    assert itemProvider != null;
    this.itemProvider = itemProvider;
    assert castManagerProvider != null;
    this.castManagerProvider = castManagerProvider;
  }

  /**
   * Both providers are read on every call, even though only the DMS branch uses the CastManager.
   */
  public ContentSource createSource() {
    return Preconditions.checkNotNull(
        module.createSource(
            itemProvider.get(), 
            castManagerProvider.get() 
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContentSource> create(
      StorageModule module,
      Provider<MediaManager> itemProvider,
      Provider<CastManager> castManagerProvider) {
    return new StorageSourceFactory(
        module, 
        itemProvider, 
        castManagerProvider
    );
  }
}
