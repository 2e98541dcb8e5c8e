/*
 * Fills a PlaylistsFragment's presenter and adapter fields from two providers, fetching one
 * PlaylistPresenter and one PlaylistsAdapter per injectMembers call. The fields are set in that
 * order after the null check, so if the adapter provider throws, the presenter has already been
 * replaced.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.PlaylistsAdapter;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;

import javax.inject.Provider;

public final class PlaylistsFragmentMembersInjector implements MembersInjector<PlaylistsFragment> {
    private final Provider<PlaylistPresenter> presenterProvider;
    private final Provider<PlaylistsAdapter> adapterProvider;

    public PlaylistsFragmentMembersInjector(Provider<PlaylistPresenter> presenterProvider,
            Provider<PlaylistsAdapter> adapterProvider) {
        // Enforced only when assertions are enabled; otherwise a null provider shows up as a
        // NullPointerException on the first injection.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    public static MembersInjector<PlaylistsFragment> create(Provider<PlaylistPresenter> presenterProvider,
            Provider<PlaylistsAdapter> adapterProvider) {
        return new PlaylistsFragmentMembersInjector(presenterProvider, adapterProvider);
    }

    @Override
    public void injectMembers(PlaylistsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
            instance.adapter = this.adapterProvider.get();
        }
    }
}
