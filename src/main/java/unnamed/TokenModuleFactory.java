/*
 * Provides StreamPlayerPresenter objects via TokenModule.provideTokenHandler, taking a
 * DeviceManager, an EventBus and a StreamManager from the providers on each call. The token is not
 * a provider argument; it lives in the TokenModule instance. A factory built around a given module
 * therefore always yields presenters for that module's token.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class TokenModuleFactory implements ScopedProvider
{
  private final TokenModule module;
  private final Provider<DeviceManager> discoveryControllerProvider;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<StreamManager> streamManagerProvider;

  public TokenModuleFactory(
      final TokenModule module,
      final Provider<DeviceManager> discoveryControllerProvider,
      final Provider<EventBus> eventBusProvider,
      final Provider<StreamManager> streamManagerProvider)
  {
    // Null arguments are caught only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert discoveryControllerProvider != null;
    this.discoveryControllerProvider = discoveryControllerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert streamManagerProvider != null;
    this.streamManagerProvider = streamManagerProvider;
  }

  @Override
  public Object get()
  {
    return createTokenHandler();
  }

  public StreamPlayerPresenter createTokenHandler()
  {
    // Providers are read in the order the module declares its parameters, and each call returns a
    // new presenter.
    return Preconditions.checkNotNull(
        module.provideTokenHandler(
            discoveryControllerProvider.get(),
            eventBusProvider.get(),
            streamManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<StreamPlayerPresenter> create(
      final TokenModule module,
      final Provider<DeviceManager> discoveryControllerProvider,
      final Provider<EventBus> eventBusProvider,
      final Provider<StreamManager> streamManagerProvider)
  {
    return new TokenModuleFactory(module, discoveryControllerProvider, eventBusProvider, streamManagerProvider);
  }
}
