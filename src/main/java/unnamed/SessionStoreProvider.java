/*
 * Supplies a CastManager from AppModule.provideCastContext, which builds one from the application
 * and removes two device entries before returning it; each get() repeats that work.
 */
package unnamed;

public final class SessionStoreProvider implements Factory<CastManager> {
  private final AppModule module;

  public SessionStoreProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CastManager get() {
    return Preconditions.checkNotNull(
        module.provideCastContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CastManager> create(AppModule module) {
    return new SessionStoreProvider(module);
  }
}
