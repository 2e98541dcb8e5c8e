/*
 * Builds the album list adapter on demand. Each call to get() or createAlbumAdapter() fetches the
 * application from its provider, asks MediaModule.createAlbumAdapter for an adapter and passes the
 * result through a null check. The static create method returns it typed as a Factory of
 * AlbumInfoAdapter.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;

import javax.inject.Provider;

public final class AlbumAdapterFactory implements Factory {
  private final MediaModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createAlbumAdapter();
  }

  public AlbumAdapterFactory(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    // These asserts only run when the JVM has assertions enabled. Otherwise a null module or
    // provider is stored as is and only fails, with a NullPointerException, on first use.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public AlbumInfoAdapter createAlbumAdapter() {
    // MediaModule.createAlbumAdapter returns null for any media type other than AUDIO, IMAGE or
    // VIDEO, including a null type, so that path ends at this check instead of handing out a null
    // adapter.
    return Preconditions.checkNotNull(
        module.createAlbumAdapter(
            applicationProvider.get()
        ), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlbumInfoAdapter> create(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new AlbumAdapterFactory(module, applicationProvider);
  }
}
