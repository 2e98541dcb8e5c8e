/*
 * Holds two provider methods: provideService assembles a DefaultStreamManager from eight
 * collaborators, and provideServiceHelper wraps an EventBus and a StreamManager in a
 * MiniPlayerPresenter.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;
import javax.inject.Singleton;

public class ServiceModule
{
  @Singleton
  StreamManager provideService(final CastManager castManager, final StreamManager2 streamManager2, final MediaManager mediaManager,
      final Provider<EventBus> eventBusProvider, final EventBus eventBus, final Map<StreamToken, StreamHandler> handlers,
      final AllConnectApplication application, final LocalDevice localDevice)
  {
    return new DefaultStreamManager(castManager, streamManager2, mediaManager, eventBusProvider, eventBus, handlers, application, localDevice);
  }

  MiniPlayerPresenter provideServiceHelper(final EventBus eventBus, final StreamManager provideService)
  {
    return new MiniPlayerPresenter(eventBus, provideService);
  }
}
