/*
 * Produces the FileSystemBridge by pulling an AllConnectApplication, a CastManager and a
 * LocalDevice from their providers and passing them to ControllerModule.provideAppSession. That
 * method builds a WifiDeviceManager that also carries the module's appName. Nothing is cached, so
 * every get() asks each provider again and yields a new bridge.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

import javax.inject.Provider;

public final class AppSessionProvider implements Factory<FileSystemBridge> {
  private final ControllerModule module;
  private final Provider<AllConnectApplication> applicationProvider;
  private final Provider<CastManager> castContextProvider;
  private final Provider<LocalDevice> deviceRegistryProvider;

  public AppSessionProvider(
      ControllerModule module,
      Provider<AllConnectApplication> applicationProvider,
      Provider<CastManager> castContextProvider,
      Provider<LocalDevice> deviceRegistryProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert castContextProvider != null;
    this.castContextProvider = castContextProvider;
    assert deviceRegistryProvider != null;
    this.deviceRegistryProvider = deviceRegistryProvider;
  }

  @Override
  public FileSystemBridge get() {
    // Arguments go application, CastManager, LocalDevice, matching provideAppSession's parameter
    // order; swapping the last two would not compile because their types differ.
    return Preconditions.checkNotNull(
        module.provideAppSession(
            applicationProvider.get(), castContextProvider.get(), deviceRegistryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FileSystemBridge> create(
      ControllerModule module,
      Provider<AllConnectApplication> applicationProvider,
      Provider<CastManager> castContextProvider,
      Provider<LocalDevice> deviceRegistryProvider) {
    return new AppSessionProvider(
        module, applicationProvider, castContextProvider, deviceRegistryProvider);
  }
}
