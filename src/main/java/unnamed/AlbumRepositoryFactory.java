/*
 * Turns ContentModule.provideAlbumRepository into a provider object. createAlbumRepository reads a
 * SuggestionSource and the AllConnectApplication from the two injected providers, passes them to
 * the module and returns the resulting ShareLinkPresenter. get simply delegates there, and nothing
 * is cached, so every get builds a new presenter.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class AlbumRepositoryFactory implements ScopedProvider
{
  private final ContentModule module;
  private final Provider<SuggestionSource> suggestionSourceProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  public AlbumRepositoryFactory(
      final ContentModule module,
      final Provider<SuggestionSource> suggestionSourceProvider,
      final Provider<AllConnectApplication> applicationProvider)
  {
    // These asserts only run when Java assertions are enabled. Without them a null argument is
    // stored silently and shows up as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert suggestionSourceProvider != null;
    this.suggestionSourceProvider = suggestionSourceProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Object get()
  {
    return createAlbumRepository();
  }

  public ShareLinkPresenter createAlbumRepository()
  {
    return Preconditions.checkNotNull(
        module.provideAlbumRepository(suggestionSourceProvider.get(), applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<ShareLinkPresenter> create(
      final ContentModule module,
      final Provider<SuggestionSource> suggestionSourceProvider,
      final Provider<AllConnectApplication> applicationProvider)
  {
    return new AlbumRepositoryFactory(module, suggestionSourceProvider, applicationProvider);
  }
}
