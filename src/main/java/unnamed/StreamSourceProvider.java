/*
 * Supplies the StreamService from PlayerModule.provideStreamSource, which returns a new
 * DefaultProvider per call, so each get() hands out a distinct source.
 */
package unnamed;

public final class StreamSourceProvider implements Factory<StreamService> {
  private final PlayerModule module;

  public StreamSourceProvider(PlayerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public StreamService get() {
    return Preconditions.checkNotNull(
        module.provideStreamSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<StreamService> create(PlayerModule module) {
    return new StreamSourceProvider(module);
  }
}
