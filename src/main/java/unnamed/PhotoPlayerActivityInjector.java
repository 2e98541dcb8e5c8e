/*
 * Fills a PhotoPlayerActivity's application and presenter fields. create builds the injector, and
 * injectMembers casts its argument and forwards it to injectPhotoPlayerActivity, which calls each
 * provider's get() once, application first.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PhotoPlayerActivity;

import javax.inject.Provider;

public final class PhotoPlayerActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Provides the StreamPlayerPresenter stored in the activity's presenter field.
   */
  private final Provider<StreamPlayerPresenter> presenterProvider;

  public PhotoPlayerActivityInjector(
      Provider<AllConnectApplication> applicationProvider,
      Provider<StreamPlayerPresenter> presenterProvider) {
    // Assertions are disabled unless turned on, so a null provider may be stored unchecked.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PhotoPlayerActivity> create(
      Provider<AllConnectApplication> applicationProvider,
      Provider<StreamPlayerPresenter> presenterProvider) {
      return new PhotoPlayerActivityInjector(applicationProvider, presenterProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectPhotoPlayerActivity((PhotoPlayerActivity) instance);
  }

  public void injectPhotoPlayerActivity(PhotoPlayerActivity instance) {
    // Null is refused before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
    instance.presenter =
        presenterProvider.get();
  }
}
