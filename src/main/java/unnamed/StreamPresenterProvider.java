/*
 * Builds a BrowserPresenter by pulling a StreamService, an EventBus and a StreamManager from three
 * providers and passing them to PlayerModule.provideStreamPresenter, which constructs a new
 * presenter each call. Unlike the devices and device-controller factories, the EventBus comes
 * second and the StreamManager third here, matching that method's parameters.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class StreamPresenterProvider implements Factory<BrowserPresenter> {
  private final PlayerModule module;
  private final Provider<StreamService> streamSourceProvider;
  /**
   * Supplies the EventBus, the presenter's second argument.
   */
  private final Provider<EventBus> settingsProvider;
  /**
   * Supplies the StreamManager, the presenter's third argument.
   */
  private final Provider<StreamManager> eventBusProvider;

  public StreamPresenterProvider(
      PlayerModule module,
      Provider<StreamService> streamSourceProvider,
      Provider<EventBus> settingsProvider,
      Provider<StreamManager> eventBusProvider) {
    assert module != null;
    this.module = module;
    assert streamSourceProvider != null;
    this.streamSourceProvider = streamSourceProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public BrowserPresenter get() {
    // Every get() asks all three providers again.
    return Preconditions.checkNotNull(
        module.provideStreamPresenter(
            streamSourceProvider.get(), settingsProvider.get(), eventBusProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BrowserPresenter> create(
      PlayerModule module,
      Provider<StreamService> streamSourceProvider,
      Provider<EventBus> settingsProvider,
      Provider<StreamManager> eventBusProvider) {
    return new StreamPresenterProvider(module, streamSourceProvider, settingsProvider, eventBusProvider);
  }
}
