/*
 * Gives a SelectSubtitleFragment its presenter by pulling a SubtitlePresenter from the provider on
 * each injectMembers call; passing null throws NullPointerException and touches no provider.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.SelectSubtitleFragment;

import javax.inject.Provider;

public final class SelectSubtitleFragmentMembersInjector implements MembersInjector<SelectSubtitleFragment> {
    private final Provider<SubtitlePresenter> presenterProvider;

    public SelectSubtitleFragmentMembersInjector(Provider<SubtitlePresenter> presenterProvider) {
        // Only an assert guards this, so it is skipped unless assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SelectSubtitleFragment> create(Provider<SubtitlePresenter> presenterProvider) {
        return new SelectSubtitleFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SelectSubtitleFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
