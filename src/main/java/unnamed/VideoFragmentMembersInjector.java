/*
 * Injects a TrackPresenter from the held provider into a VideoFragment's presenter field on every
 * injectMembers call, throwing NullPointerException for a null fragment.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.VideoFragment;

import javax.inject.Provider;

public final class VideoFragmentMembersInjector implements MembersInjector<VideoFragment> {
    private final Provider<TrackPresenter> presenterProvider;

    public VideoFragmentMembersInjector(Provider<TrackPresenter> presenterProvider) {
        // Guarded only by an assert, which is off unless assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<VideoFragment> create(Provider<TrackPresenter> presenterProvider) {
        return new VideoFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(VideoFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
