/*
 * Connects the three inputs of device discovery. createSource reads the application, the
 * CastManager and the LocalDevice from their providers in that order and passes them to
 * AllConnectModule.provideSource. The result is typed as DeviceManager, the same type that
 * ControllerProviderFactory and StreamSyncFactory request through their providers.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

/**
 * Factory for the DeviceManager from AllConnectModule.provideSource. Every get() builds a
 * new TargetedDiscoveryController.
 */
public final class SourceProviderFactory implements Factory {
  private final AllConnectModule module;
  private final Provider<AllConnectApplication> application;
  private final Provider<CastManager> castManagerProvider;
  private final Provider<LocalDevice> localDeviceProvider;

  @Override
  public Object get() {
    return createSource();
  }

  public SourceProviderFactory(
      AllConnectModule module,
      Provider<AllConnectApplication> application,
      Provider<CastManager> castManagerProvider,
      Provider<LocalDevice> localDeviceProvider) {
    // All four references are required; the asserts check them only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert application != null;
    this.application = application;
    assert castManagerProvider != null;
    this.castManagerProvider = castManagerProvider;
    assert localDeviceProvider != null;
    this.localDeviceProvider = localDeviceProvider;
  }

  /**
   * In AllConnectModule.provideSource the CastManager arrives as the parameter named
   * deviceManager. The three values keep their order into the TargetedDiscoveryController
   * constructor.
   */
  public DeviceManager createSource() {
    return Preconditions.checkNotNull(
        module.provideSource(
            application.get(),
            castManagerProvider.get(),
            localDeviceProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceManager> create(
      AllConnectModule module,
      Provider<AllConnectApplication> application,
      Provider<CastManager> castManagerProvider,
      Provider<LocalDevice> localDeviceProvider) {
    return new SourceProviderFactory(module, application, castManagerProvider, localDeviceProvider);
  }
}
