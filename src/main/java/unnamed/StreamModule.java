/*
 * Binds one StreamToken at construction and attaches it to every full-screen player presenter it
 * builds, alongside the device source, stream manager and event bus passed in.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;

public class StreamModule {
  private final StreamToken streamToken;

  public StreamModule(StreamToken streamToken) {
    this.streamToken = streamToken;
  }

  FullScreenPlayerPresenter createStream(DeviceManager sourceProvider,
      StreamManager repositoryProvider, EventBus schedulerProvider) {
    return new FullScreenPlayerPresenter(sourceProvider, repositoryProvider, schedulerProvider,
        streamToken);
  }
}
