/*
 * Supplies the SuggestionSource that ContentModule.provideAlbumStore builds from the application,
 * which is the same type AlbumRepositoryFactory reads through its provider. Every get re-reads the
 * application provider and calls the module again, so keeping a single instance is left to the
 * caller.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class AlbumStoreFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public AlbumStoreFactory(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get()
  {
    return createAlbumStore();
  }

  public SuggestionSource createAlbumStore()
  {
    // Preconditions.checkNotNull guards against the module returning null, with a message naming
    // the provides-method contract.
    return Preconditions.checkNotNull(
        module.provideAlbumStore(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SuggestionSource> create(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new AlbumStoreFactory(module, applicationProvider);
  }
}
