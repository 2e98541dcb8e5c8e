/*
 * Returns the StreamManager2 that AppModule.provideSessionStore obtains from
 * StreamManager2.getInstance, passed through Preconditions.checkNotNull.
 */
package unnamed;

public final class SessionStoreDefaultProvider
    implements Factory<StreamManager2> {
  private final AppModule module;

  public SessionStoreDefaultProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public StreamManager2 get() {
    // Nothing is cached here, so identity across calls rests on getInstance.
    return Preconditions.checkNotNull(
        module.provideSessionStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StreamManager2> create(AppModule module) {
    return new SessionStoreDefaultProvider(module);
  }
}
