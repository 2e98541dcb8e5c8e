/*
 * Builds a DevicesPresenter by drawing a FileSystemBridge, a StreamManager and an EventBus from
 * three providers and handing them to ControllerModule.provideAppController, which constructs a
 * new presenter on every call. The module and providers are fixed at construction, either directly
 * or through the static create(). Nothing is cached, so each get() yields a separate presenter.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class AppControllerProvider implements Factory<DevicesPresenter> {
  private final ControllerModule module;
  /**
   * Supplies the FileSystemBridge, the first argument to provideAppController.
   */
  private final Provider<FileSystemBridge> appSessionProvider;
  private final Provider<StreamManager> eventBusProvider;
  private final Provider<EventBus> settingsProvider;

  public AppControllerProvider(
      ControllerModule module,
      Provider<FileSystemBridge> appSessionProvider,
      Provider<StreamManager> eventBusProvider,
      Provider<EventBus> settingsProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails at the first get().
    assert module != null;
    this.module = module;
    assert appSessionProvider != null;
    this.appSessionProvider = appSessionProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DevicesPresenter get() {
    // Order follows provideAppController: bridge, StreamManager, then EventBus. Each get() asks
    // appSessionProvider again, so a new bridge is built unless that provider caches.
    return Preconditions.checkNotNull(
        module.provideAppController(
            appSessionProvider.get(), eventBusProvider.get(), settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DevicesPresenter> create(
      ControllerModule module,
      Provider<FileSystemBridge> appSessionProvider,
      Provider<StreamManager> eventBusProvider,
      Provider<EventBus> settingsProvider) {
    return new AppControllerProvider(module, appSessionProvider, eventBusProvider, settingsProvider);
  }
}
