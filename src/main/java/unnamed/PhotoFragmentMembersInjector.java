/*
 * Injects an AlbumPhotoPresenter from the held provider into a PhotoFragment's presenter field
 * each time injectMembers runs; the static create method and the constructor build the same thing.
 */
package unnamed;

import com.selrirex.allconnect.android.view.fragments.PhotoFragment;

import javax.inject.Provider;

public final class PhotoFragmentMembersInjector implements MembersInjector<PhotoFragment> {
    private final Provider<AlbumPhotoPresenter> presenterProvider;

    public PhotoFragmentMembersInjector(Provider<AlbumPhotoPresenter> presenterProvider) {
        // The null check is an assert, active only when the runtime enables assertions.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PhotoFragment> create(Provider<AlbumPhotoPresenter> presenterProvider) {
        return new PhotoFragmentMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PhotoFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
