/*
 * Supplies the SubtitleProvider that ContentModule.provideMediaCache builds from the application,
 * which is the type MediaRepositoryFactory takes from its provider. Each get re-reads the
 * application provider and produces a new LocalSubtitleProvider, because the module constructs one
 * per call.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class MediaCacheFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public MediaCacheFactory(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    // Only enabled assertions catch a null argument here; otherwise it is stored as is.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get()
  {
    return createMediaCache();
  }

  public SubtitleProvider createMediaCache()
  {
    return Preconditions.checkNotNull(
        module.provideMediaCache(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SubtitleProvider> create(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new MediaCacheFactory(module, applicationProvider);
  }
}
