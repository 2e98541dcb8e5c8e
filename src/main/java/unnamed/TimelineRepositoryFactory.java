/*
 * Builds a SuggestionsPresenter by handing the SubtitleCatalogApi from its provider to
 * ContentModule.provideTimelineRepository; SubtitleCatalogApi is the type TimelineStoreFactory
 * produces. get forwards to createTimelineRepository on each call and keeps nothing, so each call
 * returns a new presenter.
 */
package unnamed;

import javax.inject.Provider;

public final class TimelineRepositoryFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<SubtitleCatalogApi> subtitleCatalogApiProvider;

  public TimelineRepositoryFactory(
      final ContentModule module,
      final Provider<SubtitleCatalogApi> subtitleCatalogApiProvider)
  {
    // These checks only run as assertions: with assertions disabled a null is stored and fails at
    // the first get.
    assert module != null;
    this.module = module;
    assert subtitleCatalogApiProvider != null;
    this.subtitleCatalogApiProvider = subtitleCatalogApiProvider;
  }

  @Override
  public Object get()
  {
    return createTimelineRepository();
  }

  public SuggestionsPresenter createTimelineRepository()
  {
    return Preconditions.checkNotNull(
        module.provideTimelineRepository(subtitleCatalogApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<SuggestionsPresenter> create(
      final ContentModule module,
      final Provider<SubtitleCatalogApi> subtitleCatalogApiProvider)
  {
    return new TimelineRepositoryFactory(module, subtitleCatalogApiProvider);
  }
}
