/*
 * Supplies full-screen player presenters. createStream reads a DeviceManager, a StreamManager and
 * an EventBus from its providers and gives them to StreamModule.createStream, which appends the
 * module's stream token. get() and create() both reach createStream.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class StreamSyncFactory implements Factory {
  private final StreamModule streamModule;
  private final Provider<DeviceManager> sourceProvider;
  private final Provider<StreamManager> repositoryProvider;
  private final Provider<EventBus> schedulerProvider;

  @Override
  public Object get() {
    return createStream();
  }

  public StreamSyncFactory(
      StreamModule streamModule,
      Provider<DeviceManager> sourceProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<EventBus> schedulerProvider) {
    assert streamModule != null;
    this.streamModule = streamModule;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * The token is fixed by the StreamModule, so every presenter from one factory is tied to the
   * same stream; a different stream needs a different module and factory.
   */
  public FullScreenPlayerPresenter createStream() {
    return Preconditions.checkNotNull(
        streamModule.createStream(
            sourceProvider.get(),
            repositoryProvider.get(),
            schedulerProvider.get()
        ), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FullScreenPlayerPresenter> create(
      StreamModule streamModule,
      Provider<DeviceManager> sourceProvider,
      Provider<StreamManager> repositoryProvider,
      Provider<EventBus> schedulerProvider) {
    return new StreamSyncFactory(streamModule, sourceProvider, repositoryProvider,
        schedulerProvider);
  }
}
