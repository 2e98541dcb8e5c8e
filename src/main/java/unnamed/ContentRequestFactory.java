/*
 * Serves as a provider for a MediaModule presenter. createContentRequest reads four dependencies
 * from their providers in the order the module method declares them (repository, device holder,
 * stream manager, event bus) and returns the built presenter. Like ContentLoaderFactory, which has
 * the same constructor shape, it stores no instance, so every get calls the module again.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

/**
 * Despite the method names, this factory returns the TrackPresenter built by
 * MediaModule.createQueue.
 */
public final class ContentRequestFactory implements ScopedProvider
{
  private final MediaModule module;
  private final Provider<ContentRepository> contentRepositoryProvider;
  private final Provider<DeviceHolder> deviceHolderProvider;
  private final Provider<StreamManager> streamManagerProvider;
  private final Provider<EventBus> eventBusProvider;

  public ContentRequestFactory(
      final MediaModule module,
      final Provider<ContentRepository> contentRepositoryProvider,
      final Provider<DeviceHolder> deviceHolderProvider,
      final Provider<StreamManager> streamManagerProvider,
      final Provider<EventBus> eventBusProvider)
  {
    assert module != null;
    this.module = module;
    assert contentRepositoryProvider != null;
    this.contentRepositoryProvider = contentRepositoryProvider;
    assert deviceHolderProvider != null;
    this.deviceHolderProvider = deviceHolderProvider;
    assert streamManagerProvider != null;
    this.streamManagerProvider = streamManagerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public Object get()
  {
    return createContentRequest();
  }

  public TrackPresenter createContentRequest()
  {
    // The provider calls run left to right, so the repository is obtained before the device
    // holder, stream manager and event bus. The compiler checks each value against the module's
    // parameter types.
    return Preconditions.checkNotNull(
        module.createQueue(
            contentRepositoryProvider.get(),
            deviceHolderProvider.get(),
            streamManagerProvider.get(),
            eventBusProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A convenience that returns a new factory each time; two calls with the same providers give two
   * independent factories.
   */
  public static ScopedProvider<TrackPresenter> create(
      final MediaModule module,
      final Provider<ContentRepository> contentRepositoryProvider,
      final Provider<DeviceHolder> deviceHolderProvider,
      final Provider<StreamManager> streamManagerProvider,
      final Provider<EventBus> eventBusProvider)
  {
    return new ContentRequestFactory(module, contentRepositoryProvider, deviceHolderProvider, streamManagerProvider, eventBusProvider);
  }
}
