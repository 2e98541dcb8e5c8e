/*
 * Builds a new PlaybackPresenter on each get call. It takes a fresh value from each of the four
 * providers, passes them to the constructor in the order media source, device holder, stream
 * manager, event bus, and returns the instance after running it through the members injector.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

import unnamed.MembersInjectors;

public final class PlaybackPresenterFactory implements Factory<PlaybackPresenter>
{
   private final MembersInjector<PlaybackPresenter> membersInjector;
   private final Provider<MediaSource> repositoryProvider;
   private final Provider<DeviceHolder> deviceManagerProvider;
   private final Provider<StreamManager> streamerProvider;
   private final Provider<EventBus> eventBusProvider;

   public PlaybackPresenterFactory(
         MembersInjector<PlaybackPresenter> membersInjector, 
         Provider<MediaSource> repositoryProvider, 
         Provider<DeviceHolder> deviceManagerProvider, 
         Provider<StreamManager> streamerProvider, 
         Provider<EventBus> eventBusProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails later, in get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;  
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;  
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;  
    assert streamerProvider != null;
    this.streamerProvider = streamerProvider;  
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;  
  }

  @Override
  public PlaybackPresenter get() {  
    // Provider order must match the constructor's parameter order; deviceManagerProvider supplies
    // the DeviceHolder argument.
    return MembersInjectors.injectMembers(membersInjector, new PlaybackPresenter(repositoryProvider.get(), deviceManagerProvider.get(), streamerProvider.get(), eventBusProvider.get()));
  }
  
  public static Factory<PlaybackPresenter> create(
      MembersInjector<PlaybackPresenter> membersInjector, 
      Provider<MediaSource> repositoryProvider, 
      Provider<DeviceHolder> deviceManagerProvider, 
      Provider<StreamManager> streamerProvider, 
      Provider<EventBus> eventBusProvider) {  
    return new PlaybackPresenterFactory(membersInjector, repositoryProvider, deviceManagerProvider, streamerProvider, eventBusProvider);
  }
}
