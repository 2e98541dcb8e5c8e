/*
 * Provides MiniPlayerPresenter objects through ServiceModule.provideServiceHelper, resolving an
 * EventBus and then a StreamManager from the providers on each call. The constructor takes the
 * event bus before the stream manager, matching the module's parameter order. The factory keeps no
 * instance, so each get creates a new presenter around whatever those providers return.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class ServiceHelperFactory implements ScopedProvider
{
  private final ServiceModule module;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<StreamManager> streamManagerProvider;

  public ServiceHelperFactory(
      final ServiceModule module,
      final Provider<EventBus> eventBusProvider,
      final Provider<StreamManager> streamManagerProvider)
  {
    assert module != null;
    this.module = module;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert streamManagerProvider != null;
    this.streamManagerProvider = streamManagerProvider;
  }

  @Override
  public Object get()
  {
    return createServiceHelper();
  }

  public MiniPlayerPresenter createServiceHelper()
  {
    // Whether the presenters share one StreamManager depends on the provider passed in, since it
    // is asked again on every call.
    return Preconditions.checkNotNull(
        module.provideServiceHelper(eventBusProvider.get(), streamManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<MiniPlayerPresenter> create(
      final ServiceModule module,
      final Provider<EventBus> eventBusProvider,
      final Provider<StreamManager> streamManagerProvider)
  {
    return new ServiceHelperFactory(module, eventBusProvider, streamManagerProvider);
  }
}
