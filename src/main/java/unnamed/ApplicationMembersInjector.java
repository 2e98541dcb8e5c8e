/*
 * Fills three fields of an application instance from providers given at construction; create is a
 * static factory that only forwards to the constructor. Each injectMembers call asks every
 * provider for a value anew, so whether repeated injections share instances depends on the
 * providers. The fields are written in a fixed order: event bus, stream manager, then the
 * active-streams map.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

import javax.inject.Provider;

/** 
 * Injects the members of {@link AllConnectApplication} from their providers.
 */
public final class ApplicationMembersInjector implements MembersInjector<AllConnectApplication> {
  private final Provider<EventBus> stateControllerProvider;
  private final Provider<CastManager> streamManagerProvider;
  private final Provider<Map<StreamToken, StreamHandler>> activeStreamsProvider;

  public ApplicationMembersInjector(
      Provider<EventBus> stateControllerProvider,
      Provider<CastManager> streamManagerProvider,
      Provider<Map<StreamToken, StreamHandler>> activeStreamsProvider) {  
    // These asserts reject null providers only when assertions are enabled; otherwise a null
    // provider shows up later as a NullPointerException inside injectMembers.
    assert stateControllerProvider != null;
    this.stateControllerProvider = stateControllerProvider;
    assert streamManagerProvider != null;
    this.streamManagerProvider = streamManagerProvider;
    assert activeStreamsProvider != null;
    this.activeStreamsProvider = activeStreamsProvider;
  }

  public static MembersInjector<AllConnectApplication> create(
      Provider<EventBus> stateControllerProvider,
      Provider<CastManager> streamManagerProvider,
      Provider<Map<StreamToken, StreamHandler>> activeStreamsProvider) {  
    return new ApplicationMembersInjector(stateControllerProvider, streamManagerProvider, activeStreamsProvider);
  }

  @Override
  public void injectMembers(AllConnectApplication instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.stateController = stateControllerProvider.get();
    instance.streamManager = streamManagerProvider.get();
    instance.activeStreams = activeStreamsProvider.get();
  }

}
