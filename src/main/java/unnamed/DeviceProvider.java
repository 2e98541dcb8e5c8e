/*
 * Supplies the DeviceHolder by pulling a CastManager and a LocalDevice from their providers and
 * handing both to DeviceModule.provideDevice, which picks a local or single-device holder from the
 * module's deviceId.
 */
package unnamed;

import javax.inject.Provider;

public final class DeviceProvider implements Factory<DeviceHolder> {
  private final DeviceModule module;
  private final Provider<CastManager> castContextProvider;
  private final Provider<LocalDevice> deviceRegistryProvider;

  public DeviceProvider(
      DeviceModule module,
      Provider<CastManager> castContextProvider,
      Provider<LocalDevice> deviceRegistryProvider) {
    assert module != null;
    this.module = module;
    assert castContextProvider != null;
    this.castContextProvider = castContextProvider;
    assert deviceRegistryProvider != null;
    this.deviceRegistryProvider = deviceRegistryProvider;
  }

  @Override
  public DeviceHolder get() {
    // Both providers are called on every get(), even though the chosen holder branch uses only one
    // of the two values.
    return Preconditions.checkNotNull(
        module.provideDevice(castContextProvider.get(), deviceRegistryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceHolder> create(
      DeviceModule module,
      Provider<CastManager> castContextProvider,
      Provider<LocalDevice> deviceRegistryProvider) {
    return new DeviceProvider(module, castContextProvider, deviceRegistryProvider);
  }
}
