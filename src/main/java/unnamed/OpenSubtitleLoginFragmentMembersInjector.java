/*
 * Sets the presenter field of an OpenSubtitleLoginFragment to a ShareLinkPresenter taken from the
 * provider on every injectMembers call; a null fragment raises NullPointerException before the
 * provider is asked.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.OpenSubtitleLoginFragment;

import javax.inject.Provider;

public final class OpenSubtitleLoginFragmentMembersInjector implements MembersInjector<OpenSubtitleLoginFragment> {
    private final Provider<ShareLinkPresenter> presenterProvider;

    public OpenSubtitleLoginFragmentMembersInjector(Provider<ShareLinkPresenter> presenterProvider) {
        // Enforced only when assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<OpenSubtitleLoginFragment> create(Provider<ShareLinkPresenter> presenterProvider) {
        return new OpenSubtitleLoginFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(OpenSubtitleLoginFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Overwrites any presenter already set, so a second injection replaces the first.
            instance.presenter = this.presenterProvider.get();
        }
    }
}
