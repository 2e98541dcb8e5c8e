/*
 * Supplies an EventBus from AppModule.provideSettings, which builds a new bus with no-subscriber
 * logging turned off, so each get() returns a separate bus.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public final class SettingsDefaultProvider implements Factory<EventBus> {
  private final AppModule module;

  public SettingsDefaultProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    return Preconditions.checkNotNull(
        module.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(AppModule module) {
    return new SettingsDefaultProvider(module);
  }
}
