/*
 * Binds one StreamToken at construction and passes it, along with the injected collaborators, into
 * each StreamPlayerPresenter that provideTokenHandler builds.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;

public class TokenModule
{
  private final StreamToken streamToken;

  public TokenModule(final StreamToken streamToken)
  {
    this.streamToken = streamToken;
  }

  StreamPlayerPresenter provideTokenHandler(final DeviceManager discoveryController, final EventBus eventBus, final StreamManager streamManager)
  {
    return new StreamPlayerPresenter(discoveryController, eventBus, streamManager, streamToken);
  }
}
