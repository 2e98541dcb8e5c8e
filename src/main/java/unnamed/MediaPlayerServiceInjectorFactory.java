package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;

import java.util.Map;

import javax.inject.Provider;

/**
 * Injects the members of {@link MediaPlayerService} from their providers.
 */
public final class MediaPlayerServiceInjectorFactory implements MembersInjector<MediaPlayerService> {
  private final Provider<EventBus> eventBusProvider;
  private final Provider<Map<StreamToken, StreamHandler>> playersByTokenProvider;

  public MediaPlayerServiceInjectorFactory(
      Provider<EventBus> eventBusProvider,
      Provider<Map<StreamToken, StreamHandler>> playersByTokenProvider) {
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert playersByTokenProvider != null;
    this.playersByTokenProvider = playersByTokenProvider;
  }

  public static MembersInjector<MediaPlayerService> create(
      Provider<EventBus> eventBusProvider,
      Provider<Map<StreamToken, StreamHandler>> playersByTokenProvider) {
    return new MediaPlayerServiceInjectorFactory(eventBusProvider, playersByTokenProvider);
  }

  @Override
  public void injectMembers(MediaPlayerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.playersByToken = playersByTokenProvider.get();
    instance.eventBus = eventBusProvider.get();
  }
}
