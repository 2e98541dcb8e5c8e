/*
 * Builds AlbumQueuePresenter instances for dependency injection. The constructor stores one
 * provider per presenter constructor dependency plus a members injector; each get or newPresenter
 * call pulls a fresh value from every provider, constructs a new presenter and then runs member
 * injection on it before returning it. create is a static shortcut to the constructor.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

/**
 * Factory class for {@link unnamed.AlbumQueuePresenter}.
 */
public final class AlbumQueuePresenterFactory implements Factory<AlbumQueuePresenter> {
    private final MembersInjector<AlbumQueuePresenter> membersInjector;
    private final Provider<ContentRepository> contentRepositoryProvider;
    private final Provider<DeviceHolder> deviceHolderProvider;
    private final Provider<StreamManager> streamManagerProvider;
    private final Provider<EventBus> eventBusProvider;

    public AlbumQueuePresenterFactory(final MembersInjector<AlbumQueuePresenter> membersInjector,
                                      final Provider<ContentRepository> contentRepositoryProvider,
                                      final Provider<DeviceHolder> deviceHolderProvider,
                                      final Provider<StreamManager> streamManagerProvider,
                                      final Provider<EventBus> eventBusProvider) {
        // The asserts only run when Java assertions are enabled; otherwise null providers are
        // accepted here and fail later when newPresenter dereferences them.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contentRepositoryProvider != null;
        this.contentRepositoryProvider = contentRepositoryProvider;
        assert deviceHolderProvider != null;
        this.deviceHolderProvider = deviceHolderProvider;
        assert streamManagerProvider != null;
        this.streamManagerProvider = streamManagerProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
    }

    public AlbumQueuePresenter newPresenter() {
        // Provider values are fetched in constructor order: content repository, device holder,
        // stream manager, event bus.
        return MembersInjectors.injectMembers(membersInjector, new AlbumQueuePresenter(
            contentRepositoryProvider.get(),
            deviceHolderProvider.get(),
            streamManagerProvider.get(),
            eventBusProvider.get()));
    }

    @Override
    public AlbumQueuePresenter get() {
        // Every call makes a new presenter; nothing is cached, so callers that need a single
        // instance must keep it themselves.
        return newPresenter();
    }

    public static Factory<AlbumQueuePresenter> create(final MembersInjector<AlbumQueuePresenter> membersInjector,
                                                      final Provider<ContentRepository> contentRepositoryProvider,
                                                      final Provider<DeviceHolder> deviceHolderProvider,
                                                      final Provider<StreamManager> streamManagerProvider,
                                                      final Provider<EventBus> eventBusProvider) {
        return new AlbumQueuePresenterFactory(
            membersInjector,
            contentRepositoryProvider,
            deviceHolderProvider,
            streamManagerProvider,
            eventBusProvider);
    }
}
