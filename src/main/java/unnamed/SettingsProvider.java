/*
 * Supplies an EventBus from the @Singleton-marked AppModule.provideSharedSettings, which builds a
 * bus with no-subscriber logging off; this factory caches nothing itself.
 */
package unnamed;

import de.greenrobot.event.EventBus;

public final class SettingsProvider implements Factory<EventBus> {
  private final AppModule module;

  public SettingsProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public EventBus get() {
    return Preconditions.checkNotNull(
        module.provideSharedSettings(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventBus> create(AppModule module) {
    return new SettingsProvider(module);
  }
}
