/*
 * Supplies the DeviceHolder for storage screens. Each call fetches a CastManager and passes it to
 * StorageModule.createClient, which wraps it together with the module's deviceId in a new
 * SingleDeviceHolder.
 */
package unnamed;

import javax.inject.Provider;

public final class StorageClientFactory implements Factory {
  private final StorageModule module;
  private final Provider<CastManager> castManagerProvider;

  @Override
  public Object get() {
    return createClient();
  }

  public StorageClientFactory(
      StorageModule module,
      Provider<CastManager> castManagerProvider) {
    assert module != null;
    this.module = module;
    assert castManagerProvider != null;
    this.castManagerProvider = castManagerProvider;
  }

  /**
   * The deviceId comes from the module rather than a provider, so every holder from one factory
   * targets the same device id.
   */
  public DeviceHolder createClient() {
    return Preconditions.checkNotNull(
        module.createClient(
            castManagerProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceHolder> create(
      StorageModule module,
      Provider<CastManager> castManagerProvider) {
    return new StorageClientFactory(module, castManagerProvider);
  }
}
