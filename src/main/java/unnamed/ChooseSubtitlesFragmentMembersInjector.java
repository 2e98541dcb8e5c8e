/*
 * Gives a ChooseSubtitlesFragment its SubtitlesPresenter from a single provider, calling get once
 * per injection. The untyped injectMembers casts its argument and then delegates to inject.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.ChooseSubtitlesFragment;

import javax.inject.Provider;

public final class ChooseSubtitlesFragmentMembersInjector
        implements MembersInjector {
    private final Provider<SubtitlesPresenter> provider;

    public ChooseSubtitlesFragmentMembersInjector(Provider<SubtitlesPresenter> provider) {
        // With assertions off, a null provider passes this check and breaks only when inject runs.
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public void injectMembers(Object instance) {
        // An argument of the wrong class throws ClassCastException here.
        inject((ChooseSubtitlesFragment) instance);
    }

    public void inject(ChooseSubtitlesFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The fragment receives whatever instance the provider's get returns at this moment.
        instance.presenter = provider.get();
    }

    public static MembersInjector<ChooseSubtitlesFragment> create(
            Provider<SubtitlesPresenter> provider) {
        return new ChooseSubtitlesFragmentMembersInjector(provider);
    }
}
