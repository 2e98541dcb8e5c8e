/*
 * Turns ServiceModule.provideService into a provider of StreamManager. createService gathers eight
 * dependencies from their providers and passes them to the module, which builds a
 * DefaultStreamManager. The factory stores nothing beyond the module and providers, so every get
 * yields a new manager. Two providers share the EventBus type: the first is handed over unresolved
 * and the second is resolved to a value, which is the distinction the module's signature requires.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

public final class ServiceProviderFactory2 implements ScopedProvider
{
  private final ServiceModule module;
  private final Provider<CastManager> castContextProvider;
  private final Provider<StreamManager2> streamManager2Provider;
  private final Provider<MediaManager> mediaManagerProvider;
  /**
   * Passed through as a Provider, so resolving an EventBus from it is left to the code that
   * receives it.
   */
  private final Provider<EventBus> eventBusProvider;
  /**
   * Resolved once per createService call and passed as the plain EventBus parameter.
   */
  private final Provider<EventBus> eventBusProvider2;
  private final Provider<Map<StreamToken, StreamHandler>> handlersProvider;
  private final Provider<AllConnectApplication> applicationProvider;
  private final Provider<LocalDevice> localDeviceProvider;

  public ServiceProviderFactory2(
      final ServiceModule module,
      final Provider<CastManager> castContextProvider,
      final Provider<StreamManager2> streamManager2Provider,
      final Provider<MediaManager> mediaManagerProvider,
      final Provider<EventBus> eventBusProvider,
      final Provider<EventBus> eventBusProvider2,
      final Provider<Map<StreamToken, StreamHandler>> handlersProvider,
      final Provider<AllConnectApplication> applicationProvider,
      final Provider<LocalDevice> localDeviceProvider)
  {
    // Nine assertions, one per argument, run only with assertions enabled. Otherwise null
    // arguments are stored and fail when createService first uses them.
    assert module != null;
    this.module = module;
    assert castContextProvider != null;
    this.castContextProvider = castContextProvider;
    assert streamManager2Provider != null;
    this.streamManager2Provider = streamManager2Provider;
    assert mediaManagerProvider != null;
    this.mediaManagerProvider = mediaManagerProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert eventBusProvider2 != null;
    this.eventBusProvider2 = eventBusProvider2;
    assert handlersProvider != null;
    this.handlersProvider = handlersProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert localDeviceProvider != null;
    this.localDeviceProvider = localDeviceProvider;
  }

  @Override
  public Object get()
  {
    return createService();
  }

  public StreamManager createService()
  {
    // The argument list follows provideService's parameter order exactly. Because eventBusProvider
    // and eventBusProvider2 have the same type, swapping them in a constructor or create call
    // would still compile.
    return Preconditions.checkNotNull(
        module.provideService(
            castContextProvider.get(),
            streamManager2Provider.get(),
            mediaManagerProvider.get(),
            eventBusProvider,
            eventBusProvider2.get(),
            handlersProvider.get(),
            applicationProvider.get(),
            localDeviceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedProvider<StreamManager> create(
      final ServiceModule module,
      final Provider<CastManager> castContextProvider,
      final Provider<StreamManager2> streamManager2Provider,
      final Provider<MediaManager> mediaManagerProvider,
      final Provider<EventBus> eventBusProvider,
      final Provider<EventBus> eventBusProvider2,
      final Provider<Map<StreamToken, StreamHandler>> handlersProvider,
      final Provider<AllConnectApplication> applicationProvider,
      final Provider<LocalDevice> localDeviceProvider)
  {
    return new ServiceProviderFactory2(
        module,
        castContextProvider,
        streamManager2Provider,
        mediaManagerProvider,
        eventBusProvider,
        eventBusProvider2,
        handlersProvider,
        applicationProvider,
        localDeviceProvider);
  }
}
