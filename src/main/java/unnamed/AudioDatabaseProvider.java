/*
 * Hands out the AudioDbClient from AppModule.provideAudioDatabase, which obtains it from
 * AudioDbClient.getInstance using a string read from the app's resources.
 */
package unnamed;

public final class AudioDatabaseProvider implements Factory<AudioDbClient> {
  private final AppModule module;

  public AudioDatabaseProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AudioDbClient get() {
    return Preconditions.checkNotNull(
        module.provideAudioDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AudioDbClient> create(AppModule module) {
    return new AudioDatabaseProvider(module);
  }
}
