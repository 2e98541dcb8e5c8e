/*
 * Builds a DmsManager from the TutorialCallback that deviceStoreProvider supplies, through
 * DeviceModule.provideDeviceRepository.
 */
package unnamed;

import javax.inject.Provider;

public final class DeviceRepositoryProvider implements Factory<DmsManager> {
  private final DeviceModule module;
  private final Provider<TutorialCallback> deviceStoreProvider;

  public DeviceRepositoryProvider(
      DeviceModule module, Provider<TutorialCallback> deviceStoreProvider) {
    assert module != null;
    this.module = module;
    assert deviceStoreProvider != null;
    this.deviceStoreProvider = deviceStoreProvider;
  }

  @Override
  public DmsManager get() {
    // provideDeviceRepository constructs a new DmsManager every call, so two get() calls return
    // different managers, each wrapping whatever callback the provider hands back.
    return Preconditions.checkNotNull(
        module.provideDeviceRepository(deviceStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DmsManager> create(
      DeviceModule module, Provider<TutorialCallback> deviceStoreProvider) {
    return new DeviceRepositoryProvider(module, deviceStoreProvider);
  }
}
