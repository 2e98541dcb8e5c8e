/*
 * Supplies the SubtitleDownloadApi that ContentModule.provideArtistStore creates from the
 * application, which is the input type ArtistRepositoryFactory's provider expects. get delegates
 * to createArtistStore without caching, so each call yields a new SubtitleDownloadService.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class ArtistStoreFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public ArtistStoreFactory(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    // Assertions are off unless enabled, so these checks do not stop a null from being stored; it
    // would only fail once createArtistStore runs.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get()
  {
    return createArtistStore();
  }

  public SubtitleDownloadApi createArtistStore()
  {
    return Preconditions.checkNotNull(
        module.provideArtistStore(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SubtitleDownloadApi> create(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new ArtistStoreFactory(module, applicationProvider);
  }
}
