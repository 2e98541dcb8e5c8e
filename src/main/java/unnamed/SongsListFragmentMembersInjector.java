/*
 * Fills a SongsListFragment's presenter with a PlaybackPresenter and its artLoader with an
 * AudioDbClient, each fetched from its provider on every injectMembers call. The AudioDbClient
 * provider is stored as controllerProvider but feeds artLoader.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.SongsListFragment;

import javax.inject.Provider;

public final class SongsListFragmentMembersInjector implements MembersInjector<SongsListFragment> {
    private final Provider<PlaybackPresenter> presenterProvider;
    private final Provider<AudioDbClient> controllerProvider;

    public SongsListFragmentMembersInjector(Provider<PlaybackPresenter> presenterProvider,
            Provider<AudioDbClient> controllerProvider) {
        // Both asserts run only when assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
    }

    public static MembersInjector<SongsListFragment> create(Provider<PlaybackPresenter> presenterProvider,
            Provider<AudioDbClient> controllerProvider) {
        return new SongsListFragmentMembersInjector(presenterProvider, controllerProvider);
    }

    @Override
    public void injectMembers(SongsListFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
            // Set after presenter, so a failure in the first provider leaves artLoader untouched.
            instance.artLoader = this.controllerProvider.get();
        }
    }
}
