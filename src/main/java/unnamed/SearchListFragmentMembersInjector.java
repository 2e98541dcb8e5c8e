/*
 * Assigns a BaseSearchPresenter from its provider to a SearchListFragment's presenter field on
 * each injectMembers call; create is a static shortcut for the constructor.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.SearchListFragment;

import javax.inject.Provider;

public final class SearchListFragmentMembersInjector implements MembersInjector<SearchListFragment> {
    private final Provider<BaseSearchPresenter> presenterProvider;

    public SearchListFragmentMembersInjector(Provider<BaseSearchPresenter> presenterProvider) {
        // The null guard is an assert and does nothing when assertions are disabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SearchListFragment> create(Provider<BaseSearchPresenter> presenterProvider) {
        return new SearchListFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SearchListFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
