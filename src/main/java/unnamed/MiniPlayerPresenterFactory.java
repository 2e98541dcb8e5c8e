package unnamed;

import javax.inject.Provider;

/**
 * Each get() builds a new MiniPlayerPresenter from freshly provided dependencies and passes it
 * with membersInjector to avu.a.
 */
public final class MiniPlayerPresenterFactory implements avt {
  private final avq<MiniPlayerPresenter> membersInjector;
  private final Provider<avy> eventBusProvider;
  private final Provider<StreamManager> playbackControllerProvider;

  @Override
  public Object get() {
    return createPresenter();
  }

  public MiniPlayerPresenterFactory(avq<MiniPlayerPresenter> membersInjector, Provider<avy> eventBusProvider, Provider<StreamManager> playbackControllerProvider) { 
    // These asserts only run when assertions are enabled. Otherwise null providers are accepted.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert playbackControllerProvider != null;
    this.playbackControllerProvider = playbackControllerProvider;
  }

  public MiniPlayerPresenter createPresenter() {
    return avu.a(
        membersInjector, new MiniPlayerPresenter(
                eventBusProvider.get() ,playbackControllerProvider.get()
        ));
  }

  public static avt<MiniPlayerPresenter> create(avq<MiniPlayerPresenter> membersInjector, Provider<avy> eventBusProvider, Provider<StreamManager> playbackControllerProvider) { 
    return new MiniPlayerPresenterFactory(
        membersInjector, eventBusProvider, playbackControllerProvider);
  }
}
