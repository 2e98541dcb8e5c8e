/*
 * Assigns a MediaContentActivity's application field from one AllConnectApplication provider.
 * create builds the injector, and injectMembers casts its argument, then hands it to
 * injectMediaContentActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.MediaContentActivity;

import javax.inject.Provider;

public final class MediaContentActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;

  public MediaContentActivityInjector(
      Provider<AllConnectApplication> applicationProvider) {
    // This null check runs only with assertions enabled.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<MediaContentActivity> create(
      Provider<AllConnectApplication> applicationProvider) {
      return new MediaContentActivityInjector(applicationProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // Passing anything other than a MediaContentActivity throws ClassCastException here.
    injectMediaContentActivity((MediaContentActivity) instance);
  }

  public void injectMediaContentActivity(MediaContentActivity instance) {
    // A null target throws before get() is called on the provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
  }
}
