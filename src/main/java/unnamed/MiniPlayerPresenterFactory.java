/*
 * Builds MiniPlayerPresenter instances from providers. Each call creates a new presenter from the
 * current EventBus and StreamManager provider values, then runs the members injector on it. get
 * and createPresenter give the same result, and create is a static route to the constructor.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class MiniPlayerPresenterFactory implements Factory {
  private final MembersInjector<MiniPlayerPresenter> membersInjector;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<StreamManager> playbackControllerProvider;

  @Override
  public Object get() {
    return createPresenter();
  }

  public MiniPlayerPresenterFactory(MembersInjector<MiniPlayerPresenter> membersInjector, Provider<EventBus> eventBusProvider, Provider<StreamManager> playbackControllerProvider) { 
    // These null checks run only when the JVM has assertions enabled; otherwise null providers are
    // stored as given.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert playbackControllerProvider != null;
    this.playbackControllerProvider = playbackControllerProvider;
  }

  public MiniPlayerPresenter createPresenter() {
    // Providers are queried on every call, so each presenter gets whatever instances they return
    // at that moment.
    return MembersInjectors.injectMembers(
        membersInjector, new MiniPlayerPresenter(
                eventBusProvider.get() ,playbackControllerProvider.get()
        ));
  }

  public static Factory<MiniPlayerPresenter> create(MembersInjector<MiniPlayerPresenter> membersInjector, Provider<EventBus> eventBusProvider, Provider<StreamManager> playbackControllerProvider) { 
    return new MiniPlayerPresenterFactory(
        membersInjector, eventBusProvider, playbackControllerProvider);
  }
}
