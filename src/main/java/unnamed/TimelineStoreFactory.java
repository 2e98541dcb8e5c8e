/*
 * Supplies the SubtitleCatalogApi that ContentModule.provideTimelineStore creates from the
 * application. get delegates to createTimelineStore, which re-reads the application provider and
 * gets a new SubtitleCatalogService from the module every time; nothing is cached in the factory.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class TimelineStoreFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  public TimelineStoreFactory(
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
    return createTimelineStore();
  }

  public SubtitleCatalogApi createTimelineStore()
  {
    // The null check keeps a null module result from reaching callers that expect a
    // SubtitleCatalogApi.
    return Preconditions.checkNotNull(
        module.provideTimelineStore(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SubtitleCatalogApi> create(
      final ContentModule module,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new TimelineStoreFactory(module, applicationProvider);
  }
}
