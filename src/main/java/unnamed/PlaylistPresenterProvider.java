/*
 * Dagger-style factory that builds a new PlaylistPresenter on every get() and then runs member
 * injection on it. Each dependency is pulled fresh from its Provider at creation time and passed
 * in the constructor's parameter order. create is a static shortcut for the constructor.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import javax.inject.Provider;

public final class PlaylistPresenterProvider implements Factory {
   
    private final MembersInjector<PlaylistPresenter> presenterMembers;
    private final Provider<PlaylistSource> playlistRepoProvider;
    /**
     * Despite their names, streamerProvider supplies the DeviceHolder, playlistStreamerProvider
     * the StreamManager and timerProvider the EventBus, matching PlaylistPresenter's constructor
     * order.
     */
    private final Provider<DeviceHolder> streamerProvider;
    private final Provider<StreamManager> playlistStreamerProvider;
    private final Provider<EventBus> timerProvider;
           
    @Override
    public Object get() {
        return createPresenter();
    }

    public PlaylistPresenterProvider(
            MembersInjector<PlaylistPresenter> presenterMembers,
                   Provider<PlaylistSource> playlistRepoProvider,
                   Provider<DeviceHolder> streamerProvider,
                   Provider<StreamManager> playlistStreamerProvider,
                   Provider<EventBus> timerProvider) {
        // These asserts reject null providers only when JVM assertions are enabled; otherwise a
        // null is stored and fails later in get().
        assert presenterMembers != null;
        this.presenterMembers = presenterMembers;
        assert playlistRepoProvider != null;
        this.playlistRepoProvider = playlistRepoProvider;
        assert streamerProvider != null;
        this.streamerProvider = streamerProvider;
        assert playlistStreamerProvider != null;
        this.playlistStreamerProvider = playlistStreamerProvider;
        assert timerProvider != null;
        this.timerProvider = timerProvider;
    }

    
    /**
     * The presenter is constructed first and then passed through presenterMembers for field and
     * method injection, and the injected instance is what gets returned.
     */
    public PlaylistPresenter createPresenter() {
        return MembersInjectors.injectMembers(
                presenterMembers,
                new PlaylistPresenter(
                        playlistRepoProvider.get(),
                        streamerProvider.get(),
                        playlistStreamerProvider.get(),
                        timerProvider.get()));
    }

    public static Factory<PlaylistPresenter> create(
            MembersInjector<PlaylistPresenter> presenterMembers,
                                    Provider<PlaylistSource> playlistRepoProvider,
                                    Provider<DeviceHolder> streamerProvider,
                                    Provider<StreamManager> playlistStreamerProvider,
                                    Provider<EventBus> timerProvider) {
        return new PlaylistPresenterProvider(
                presenterMembers,
                playlistRepoProvider,
                streamerProvider,
                playlistStreamerProvider,
                timerProvider);
    }
}
