/*
 * Returns the LocalDevice from AppModule.provideDeviceRegistry, which constructs a new LocalDevice
 * per call, so each get() here returns a new object.
 */
package unnamed;

public final class DeviceRegistryProvider implements Factory<LocalDevice> {
  private final AppModule module;

  public DeviceRegistryProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocalDevice get() {
    return Preconditions.checkNotNull(
        module.provideDeviceRegistry(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalDevice> create(AppModule module) {
    return new DeviceRegistryProvider(module);
  }
}
