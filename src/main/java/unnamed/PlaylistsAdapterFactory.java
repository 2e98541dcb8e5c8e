/*
 * Supplies the playlists adapter. Each call fetches the application and lets
 * MediaModule.createPlaylistsAdapter build a PlaylistsAdapter around the AudioDbClient obtained
 * for the key_audio_db resource string.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;

import javax.inject.Provider;

public final class PlaylistsAdapterFactory implements Factory {
  private final MediaModule module;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createPlaylistsAdapter();
  }

  public PlaylistsAdapterFactory(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Unlike createAlbumAdapter, the module method here never branches on media type, so it returns
   * a new adapter for every module configuration.
   */
  public PlaylistsAdapter createPlaylistsAdapter() {
    return Preconditions.checkNotNull(
        module.createPlaylistsAdapter(applicationProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlaylistsAdapter> create(
      MediaModule module,
      Provider<AllConnectApplication> applicationProvider) {
    return new PlaylistsAdapterFactory(module, applicationProvider);
  }
}
