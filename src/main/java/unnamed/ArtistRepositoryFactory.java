/*
 * Builds a SubtitlePresenter by asking ContentModule.provideArtistRepository to wrap the
 * SubtitleDownloadApi from the injected provider; SubtitleDownloadApi is the type
 * ArtistStoreFactory produces. get delegates to createArtistRepository and caches nothing.
 */
package unnamed;

import javax.inject.Provider;

public final class ArtistRepositoryFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<SubtitleDownloadApi> subtitleDownloadApiProvider;

  public ArtistRepositoryFactory(
      final ContentModule module,
      final Provider<SubtitleDownloadApi> subtitleDownloadApiProvider)
  {
    assert module != null;
    this.module = module;
    assert subtitleDownloadApiProvider != null;
    this.subtitleDownloadApiProvider = subtitleDownloadApiProvider;
  }

  @Override
  public Object get()
  {
    return createArtistRepository();
  }

  public SubtitlePresenter createArtistRepository()
  {
    // A new SubtitlePresenter results from each call, since the module constructs one every time.
    return Preconditions.checkNotNull(
        module.provideArtistRepository(subtitleDownloadApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SubtitlePresenter> create(
      final ContentModule module,
      final Provider<SubtitleDownloadApi> subtitleDownloadApiProvider)
  {
    return new ArtistRepositoryFactory(module, subtitleDownloadApiProvider);
  }
}
