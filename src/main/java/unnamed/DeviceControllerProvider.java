/*
 * Creates a SourceOptionsPresenter by drawing a DeviceHolder, a StreamManager and an EventBus from
 * three providers and passing them to DeviceModule.provideDeviceController, which constructs a new
 * presenter each time. The module carries the device id that shaped the holder. Nothing here is
 * cached, so each get() asks every provider again and yields a fresh presenter.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class DeviceControllerProvider implements Factory<SourceOptionsPresenter> {
  private final DeviceModule module;
  private final Provider<DeviceHolder> deviceProvider;
  /**
   * Supplies the StreamManager passed as the presenter's second argument.
   */
  private final Provider<StreamManager> eventBusProvider;
  /**
   * Supplies the EventBus, the presenter's third argument.
   */
  private final Provider<EventBus> settingsProvider;

  public DeviceControllerProvider(
      DeviceModule module,
      Provider<DeviceHolder> deviceProvider,
      Provider<StreamManager> eventBusProvider,
      Provider<EventBus> settingsProvider) {
    assert module != null;
    this.module = module;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SourceOptionsPresenter get() {
    // The holder comes from deviceProvider, so the local-or-remote choice made in
    // DeviceModule.provideDevice carries into the presenter. Arguments follow
    // provideDeviceController: holder, StreamManager, EventBus.
    return Preconditions.checkNotNull(
        module.provideDeviceController(
            deviceProvider.get(), eventBusProvider.get(), settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SourceOptionsPresenter> create(
      DeviceModule module,
      Provider<DeviceHolder> deviceProvider,
      Provider<StreamManager> eventBusProvider,
      Provider<EventBus> settingsProvider) {
    return new DeviceControllerProvider(module, deviceProvider, eventBusProvider, settingsProvider);
  }
}
