/*
 * Builds a SubtitlesPresenter by passing the SubtitleProvider from the injected provider to
 * ContentModule.provideMediaRepository. get delegates to createMediaRepository each time, so a new
 * presenter is made per call, and the provider decides whether those presenters share one
 * SubtitleProvider.
 */
package unnamed;

import javax.inject.Provider;

public final class MediaRepositoryFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<SubtitleProvider> subtitleProviderProvider;

  public MediaRepositoryFactory(
      final ContentModule module,
      final Provider<SubtitleProvider> subtitleProviderProvider)
  {
    // These asserts do nothing unless assertions are enabled, so a null only shows up on the first
    // get.
    assert module != null;
    this.module = module;
    assert subtitleProviderProvider != null;
    this.subtitleProviderProvider = subtitleProviderProvider;
  }

  @Override
  public Object get()
  {
    return createMediaRepository();
  }

  public SubtitlesPresenter createMediaRepository()
  {
    return Preconditions.checkNotNull(
        module.provideMediaRepository(subtitleProviderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SubtitlesPresenter> create(
      final ContentModule module,
      final Provider<SubtitleProvider> subtitleProviderProvider)
  {
    return new MediaRepositoryFactory(module, subtitleProviderProvider);
  }
}
