/*
 * Builds AlbumPhotoPresenter instances. createRenderer gathers a content repository, a device
 * holder, a stream manager and an event bus from four providers and passes them, in that order, to
 * MediaModule.createRenderer. get() and the static create() both lead to that method.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class PlaybackFactory implements Factory {
  private final MediaModule module;
  /**
   * Each provider is read once per createRenderer call, so each presenter gets whatever its
   * provider yields at that moment.
   */
  private final Provider<ContentRepository> mediaProvider;
  private final Provider<DeviceHolder> clientProvider;
  private final Provider<StreamManager> repositoryProvider;
  private final Provider<EventBus> schedulerProvider;

  @Override
  public Object get() {
    return createRenderer();
  }

  public PlaybackFactory(
      MediaModule module,
      Provider<ContentRepository> mediaProvider,
      Provider<DeviceHolder> clientProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<EventBus> schedulerProvider) {
    // The asserts guard all five references only when assertions are enabled; with assertions off,
    // a null provider fails later with a NullPointerException in createRenderer.
    assert module != null;
    this.module = module;
    assert mediaProvider != null;
    this.mediaProvider = mediaProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * MediaModule.createRenderer builds a new presenter on every call, so two calls give two
   * distinct presenters.
   */
  public AlbumPhotoPresenter createRenderer() {
    return Preconditions.checkNotNull(
        module.createRenderer(
            mediaProvider.get(),
            clientProvider.get(),
            repositoryProvider.get(),
            schedulerProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlbumPhotoPresenter> create(
      MediaModule module,
      Provider<ContentRepository> mediaProvider,
      Provider<DeviceHolder> clientProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<EventBus> schedulerProvider) {
    return new PlaybackFactory(
        module,
        mediaProvider,
        clientProvider,
        repositoryProvider,
        schedulerProvider);
  }
}
