/*
 * Supplies a TutorialCallback by passing the CastManager from castContextProvider to
 * DeviceModule.provideDeviceStore, which wraps it in a new DiscoveryController2.
 */
package unnamed;

import javax.inject.Provider;

public final class DeviceStoreProvider implements Factory<TutorialCallback> {
  private final DeviceModule module;
  private final Provider<CastManager> castContextProvider;

  public DeviceStoreProvider(
      DeviceModule module, Provider<CastManager> castContextProvider) {
    assert module != null;
    this.module = module;
    assert castContextProvider != null;
    this.castContextProvider = castContextProvider;
  }

  @Override
  public TutorialCallback get() {
    // Each get() builds a new DiscoveryController2, while the CastManager it wraps is whatever
    // castContextProvider returns.
    return Preconditions.checkNotNull(
        module.provideDeviceStore(castContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TutorialCallback> create(
      DeviceModule module, Provider<CastManager> castContextProvider) {
    return new DeviceStoreProvider(module, castContextProvider);
  }
}
