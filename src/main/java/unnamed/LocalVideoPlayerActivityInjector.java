/*
 * Sets the application field of a LocalVideoPlayerActivity from one provider. create builds the
 * injector, and injectMembers casts its argument, then forwards it to
 * injectLocalVideoPlayerActivity.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.LocalVideoPlayerActivity;

import javax.inject.Provider;

public final class LocalVideoPlayerActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;

  public LocalVideoPlayerActivityInjector(
      Provider<AllConnectApplication> applicationProvider) {
    // Enforced only when assertions are enabled; otherwise null is stored.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<LocalVideoPlayerActivity> create(
      Provider<AllConnectApplication> applicationProvider) {
      return new LocalVideoPlayerActivityInjector(applicationProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument of another type throws ClassCastException before anything is set.
    injectLocalVideoPlayerActivity((LocalVideoPlayerActivity) instance);
  }

  public void injectLocalVideoPlayerActivity(LocalVideoPlayerActivity instance) {
    // A null target fails fast, before the provider's get() runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
  }
}
