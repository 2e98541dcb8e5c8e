/*
 * Fills two fields of a MiniPlayerFragment from providers given at construction: the
 * MiniPlayerPresenter provider sets playbackController and the AudioDbClient provider sets
 * imageLoader. Each injectMembers call asks both providers again, so whether instances are shared
 * depends on the providers.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import javax.inject.Provider;

public final class MiniPlayerFragmentMembersInjector implements MembersInjector<MiniPlayerFragment> {
    private final Provider<MiniPlayerPresenter> presenterProvider;
    private final Provider<AudioDbClient> controllerProvider;

    public MiniPlayerFragmentMembersInjector(Provider<MiniPlayerPresenter> presenterProvider,
            Provider<AudioDbClient> controllerProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
    }

    public static MembersInjector<MiniPlayerFragment> create(Provider<MiniPlayerPresenter> presenterProvider,
            Provider<AudioDbClient> controllerProvider) {
        return new MiniPlayerFragmentMembersInjector(presenterProvider, controllerProvider);
    }

    @Override
    public void injectMembers(MiniPlayerFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.playbackController = this.presenterProvider.get();
            instance.imageLoader = this.controllerProvider.get();
        }
    }
}
