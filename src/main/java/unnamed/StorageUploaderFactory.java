/*
 * Builds the search presenter for storage content. createUploader takes the same four provider
 * values as StorageTaskFactory and passes them to StorageModule.createUploader, which returns a
 * MediaSearchPresenter typed as BaseSearchPresenter. get() and create() both lead to
 * createUploader.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class StorageUploaderFactory implements Factory {
  private final StorageModule module;
  private final Provider<ContentSource> sourceProvider;
  private final Provider<StreamManager> repositoryProvider;
  private final Provider<DeviceHolder> clientProvider;
  private final Provider<EventBus> schedulerProvider;

  @Override
  public Object get() {
    return createUploader();
  }

  public StorageUploaderFactory(
      StorageModule module,
      Provider<ContentSource> sourceProvider,
      Provider<StreamManager> repositoryProvider, 
      Provider<DeviceHolder> clientProvider, 
      Provider<EventBus> schedulerProvider) {
    assert module != null;
    this.module = module;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * The arguments follow StorageModule.createUploader's order: source, stream manager, device
   * holder, bus. Inside, the presenter receives the device holder before the stream manager and
   * the module's deviceId fourth, so reordering either signature means checking both call sites.
   */
  public BaseSearchPresenter createUploader() {
    return Preconditions.checkNotNull(
        module.createUploader(
            sourceProvider.get(),
            repositoryProvider.get(),
            clientProvider.get(),
            schedulerProvider.get()
        ), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  public static Factory<BaseSearchPresenter> create(
      StorageModule module,
      Provider<ContentSource> sourceProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<DeviceHolder> clientProvider,
      Provider<EventBus> schedulerProvider) {
    return new StorageUploaderFactory(
        module, 
        sourceProvider, 
        repositoryProvider, 
        clientProvider, 
        schedulerProvider
    );
  }
}
