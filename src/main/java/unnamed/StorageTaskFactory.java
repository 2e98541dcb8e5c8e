/*
 * Builds the file-browser presenter. createTask draws a content source, a stream manager, a device
 * holder and an event bus from four providers and passes them to StorageModule.createTask, which
 * adds the module's deviceId. The static create() and get() both route there.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class StorageTaskFactory implements Factory {
  private final StorageModule module;
  private final Provider<ContentSource> sourceProvider;
  private final Provider<StreamManager> repositoryProvider;
  private final Provider<DeviceHolder> clientProvider;
  private final Provider<EventBus> schedulerProvider;

  @Override
  public Object get() {
    return createTask();
  }

  public StorageTaskFactory(
      StorageModule module,
      Provider<ContentSource> sourceProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<DeviceHolder> clientProvider,
      Provider<EventBus> schedulerProvider) {
    // The asserts check all five references only when assertions are enabled; with assertions off,
    // a null is stored and fails on first use in createTask.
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
   * The provider order here matches StorageModule.createTask's parameters: source, stream manager,
   * device holder, bus. The module then reorders them for the FileBrowserPresenter constructor,
   * with deviceId in second place.
   */
  public FileBrowserPresenter createTask() {
    return Preconditions.checkNotNull(
        module.createTask(
            sourceProvider.get(),
            repositoryProvider.get(),
            clientProvider.get(),
            schedulerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }

  public static Factory<FileBrowserPresenter> create(
      StorageModule module,
      Provider<ContentSource> sourceProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<DeviceHolder> clientProvider,
      Provider<EventBus> schedulerProvider) {
    return new StorageTaskFactory(module, 
        sourceProvider, 
        repositoryProvider, 
        clientProvider, 
        schedulerProvider
    );
  }
}
