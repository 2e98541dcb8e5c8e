/*
 * Supplies a QuickSuggestFragment's presenter field with a SuggestionsPresenter from the provider
 * held since construction, once per injectMembers call, after rejecting a null fragment with
 * NullPointerException.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.QuickSuggestFragment;

import javax.inject.Provider;

public final class QuickSuggestFragmentMembersInjector implements MembersInjector<QuickSuggestFragment> {
    private final Provider<SuggestionsPresenter> presenterProvider;

    public QuickSuggestFragmentMembersInjector(Provider<SuggestionsPresenter> presenterProvider) {
        // Checked only when assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<QuickSuggestFragment> create(Provider<SuggestionsPresenter> presenterProvider) {
        return new QuickSuggestFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(QuickSuggestFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Replaces any presenter already assigned.
            instance.presenter = this.presenterProvider.get();
        }
    }
}
