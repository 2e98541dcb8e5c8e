/*
 * Connects seven injected providers to MediaModule.createHost. The constructor only stores the
 * module and the providers, and no dependency is resolved until createSession runs. The objects
 * behind the providers therefore need only be obtainable when get is first called, not when the
 * factory is built.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

/**
 * Builds a BaseSearchPresenter from MediaModule.createHost and pulls each dependency from its
 * provider on every call.
 */
public final class HostFactory implements ScopedProvider
{
  private final MediaModule module;
  private final Provider<DeviceHolder> deviceHolderProvider;
  private final Provider<StreamManager> streamManagerProvider;
  private final Provider<MediaSource> mediaSourceProvider;
  private final Provider<ContentRepository> contentRepositoryProvider;
  private final Provider<ArtistSource> artistSourceProvider;
  private final Provider<PlaylistSource> playlistSourceProvider;
  private final Provider<EventBus> eventBusProvider;

  public HostFactory(
      final MediaModule module,
      final Provider<DeviceHolder> deviceHolderProvider,
      final Provider<StreamManager> streamManagerProvider,
      final Provider<MediaSource> mediaSourceProvider,
      final Provider<ContentRepository> contentRepositoryProvider,
      final Provider<ArtistSource> artistSourceProvider,
      final Provider<PlaylistSource> playlistSourceProvider,
      final Provider<EventBus> eventBusProvider)
  {
    // Assertions check each argument only when they are enabled at runtime. With them off, a null
    // provider is accepted and fails inside createSession when its get is called.
    assert module != null;
    this.module = module;
    assert deviceHolderProvider != null;
    this.deviceHolderProvider = deviceHolderProvider;
    assert streamManagerProvider != null;
    this.streamManagerProvider = streamManagerProvider;
    assert mediaSourceProvider != null;
    this.mediaSourceProvider = mediaSourceProvider;
    assert contentRepositoryProvider != null;
    this.contentRepositoryProvider = contentRepositoryProvider;
    assert artistSourceProvider != null;
    this.artistSourceProvider = artistSourceProvider;
    assert playlistSourceProvider != null;
    this.playlistSourceProvider = playlistSourceProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Delegates without caching. Because ScopedProvider is implemented as a raw type, the return
   * type is Object here, and the concrete type only appears on createSession.
   */
  @Override
  public Object get()
  {
    return createSession();
  }

  public BaseSearchPresenter createSession()
  {
    // Seven values are fetched left to right in the module method's parameter order: device
    // holder, stream manager, media source, content repository, artist source, playlist source,
    // event bus. If any provider throws, the remaining ones are not called and no presenter is
    // built.
    return Preconditions.checkNotNull(
        module.createHost(
            deviceHolderProvider.get(),
            streamManagerProvider.get(),
            mediaSourceProvider.get(),
            contentRepositoryProvider.get(),
            artistSourceProvider.get(),
            playlistSourceProvider.get(),
            eventBusProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<BaseSearchPresenter> create(
      final MediaModule module,
      final Provider<DeviceHolder> deviceHolderProvider,
      final Provider<StreamManager> streamManagerProvider,
      final Provider<MediaSource> mediaSourceProvider,
      final Provider<ContentRepository> contentRepositoryProvider,
      final Provider<ArtistSource> artistSourceProvider,
      final Provider<PlaylistSource> playlistSourceProvider,
      final Provider<EventBus> eventBusProvider)
  {
    return new HostFactory(
        module,
        deviceHolderProvider,
        streamManagerProvider,
        mediaSourceProvider,
        contentRepositoryProvider,
        artistSourceProvider,
        playlistSourceProvider,
        eventBusProvider);
  }
}
