/*
 * Sets a TimelineFragment's presenter field to a TimelinePresenter obtained from its provider
 * whenever injectMembers runs; a null fragment is rejected with NullPointerException.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.TimelineFragment;

import javax.inject.Provider;

public final class TimelineFragmentMembersInjector implements MembersInjector<TimelineFragment> {
    private final Provider<TimelinePresenter> presenterProvider;

    public TimelineFragmentMembersInjector(Provider<TimelinePresenter> presenterProvider) {
        // The null check exists only as an assert, so it runs only with assertions enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TimelineFragment> create(Provider<TimelinePresenter> presenterProvider) {
        return new TimelineFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(TimelineFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
