/*
 * Wires the device presenter. createController draws a device source, the stream-token map, the
 * event bus and the application from four providers, in that order, and hands them to
 * AllConnectModule.provideController, which constructs a new DevicesPresenter2 on every call.
 * get() is the untyped entry point and create() the typed one, and both end up in
 * createController.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

/**
 * Factory for DevicesPresenter2. Each call pulls a DeviceManager from sourceProvider, so
 * whether presenters share one depends on that provider.
 */
public final class ControllerProviderFactory implements Factory {
  private final AllConnectModule module;
  private final Provider<DeviceManager> sourceProvider;
  /**
   * Supplies the whole map from StreamToken to StreamHandler; the factory passes along the map
   * object the provider returns rather than individual entries.
   */
  private final Provider<Map<StreamToken, StreamHandler>> streamsProvider;
  /**
   * The EventBus is named scheduler throughout and is passed through unchanged as the presenter's
   * third argument.
   */
  private final Provider<EventBus> schedulerProvider;
  private final Provider<AllConnectApplication> applicationProvider;

  @Override
  public Object get() {
    return createController();
  }

  public ControllerProviderFactory(
      AllConnectModule module,
      Provider<DeviceManager> sourceProvider,
      Provider<Map<StreamToken, StreamHandler>> streamsProvider,
      Provider<EventBus> schedulerProvider,
      Provider<AllConnectApplication> applicationProvider) {
    // All five references are required. The asserts check them only when assertions are enabled,
    // so a null otherwise surfaces later as a NullPointerException inside createController.
    assert module != null;
    this.module = module;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
    assert streamsProvider != null;
    this.streamsProvider = streamsProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Each provider is queried exactly once per call, in parameter order. A provider that throws
   * stops the build before the module method is reached.
   */
  public DevicesPresenter2 createController() {
    return Preconditions.checkNotNull(
        module.provideController(
            sourceProvider.get(),
            streamsProvider.get(),
            schedulerProvider.get(),
            applicationProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DevicesPresenter2> create(
      AllConnectModule module,
      Provider<DeviceManager> sourceProvider,
      Provider<Map<StreamToken, StreamHandler>> streamsProvider,
      Provider<EventBus> schedulerProvider,
      Provider<AllConnectApplication> applicationProvider) {
    return new ControllerProviderFactory(
        module, sourceProvider, streamsProvider, schedulerProvider, applicationProvider);
  }
}
