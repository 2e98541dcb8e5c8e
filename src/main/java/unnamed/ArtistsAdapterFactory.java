/*
 * Supplies the artists adapter. Each call fetches the application and passes it to
 * MediaModule.createArtistsAdapter, which reads the key_audio_db string resource, obtains an
 * AudioDbClient for it and wraps that client in a new ArtistsAdapter.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.ArtistsAdapter;

import javax.inject.Provider;

public final class ArtistsAdapterFactory implements Factory {
  private final MediaModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createArtistsAdapter();
  }

  public ArtistsAdapterFactory(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * The application is fetched on every call because the module needs it to read the string
   * resource. Media and source type play no part in building this adapter.
   */
  public ArtistsAdapter createArtistsAdapter() {
    return Preconditions.checkNotNull(
        module.createArtistsAdapter(applicationProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  public static Factory<ArtistsAdapter> create(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new ArtistsAdapterFactory(module, applicationProvider);
  }
}
