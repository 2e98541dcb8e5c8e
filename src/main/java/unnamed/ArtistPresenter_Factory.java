/*
 * Dependency-injection factory that builds an ArtistPresenter from four providers and then runs
 * member injection on the new instance. get() delegates to createInstance, so each call builds a
 * new presenter and asks every provider again. This class caches nothing itself.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class ArtistPresenter_Factory implements ScopedProvider<ArtistPresenter> {
  private final MembersInjector<ArtistPresenter> membersInjector;
  private final Provider<ArtistSource> artistSourceProvider;
  private final Provider<DeviceHolder> deviceHolderProvider;
  private final Provider<StreamManager> streamQueueProvider;
  private final Provider<EventBus> eventBusProvider;

  @Override
  public ArtistPresenter get() {
    return createInstance();
  }

  public ArtistPresenter_Factory(
      MembersInjector<ArtistPresenter> membersInjector,
      Provider<ArtistSource> artistSourceProvider,
      Provider<DeviceHolder> deviceHolderProvider,
      Provider<StreamManager> streamQueueProvider,
      Provider<EventBus> eventBusProvider) {  
    // These asserts only run when assertions are enabled. Otherwise a null provider is accepted
    // here and fails later, in createInstance.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert artistSourceProvider != null;
    this.artistSourceProvider = artistSourceProvider;
    assert deviceHolderProvider != null;
    this.deviceHolderProvider = deviceHolderProvider;
    assert streamQueueProvider != null;
    this.streamQueueProvider = streamQueueProvider;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  public ArtistPresenter createInstance() {
    // Member injection runs after the constructor returns, so injected members are not yet set
    // while the constructor runs.
    return MembersInjectors.injectMembers(
        membersInjector, new ArtistPresenter(
        artistSourceProvider.get(), deviceHolderProvider.get(), streamQueueProvider.get(), eventBusProvider.get()));
  }

  /**
   * Static entry point that returns the factory typed as a ScopedProvider.
   */
  public static ScopedProvider<ArtistPresenter> create(
      MembersInjector<ArtistPresenter> membersInjector,
      Provider<ArtistSource> artistSourceProvider,
      Provider<DeviceHolder> deviceHolderProvider,
      Provider<StreamManager> streamQueueProvider,
      Provider<EventBus> eventBusProvider) {  
    return new ArtistPresenter_Factory(
        membersInjector, artistSourceProvider, deviceHolderProvider, streamQueueProvider, eventBusProvider);
  }
}
