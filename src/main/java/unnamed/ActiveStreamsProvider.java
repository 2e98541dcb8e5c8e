/*
 * Supplies the stream-token-to-handler map by delegating each get() to
 * AppModule.provideActiveStreams; the static create() is an alternative to the constructor.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

public final class ActiveStreamsProvider
    implements Factory<Map<StreamToken, StreamHandler>> {
  private final AppModule module;

  public ActiveStreamsProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Map<StreamToken, StreamHandler> get() {
    // This class caches nothing, so every get() calls the module method again.
    return Preconditions.checkNotNull(
        module.provideActiveStreams(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Map<StreamToken, StreamHandler>> create(AppModule module) {
    return new ActiveStreamsProvider(module);
  }
}
