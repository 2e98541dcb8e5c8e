/*
 * Sets the application field of its target activity from a single AllConnectApplication provider.
 * The static factory builds the injector, and injectMembers casts its argument, then forwards it
 * to the typed inject method.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.FacebookMediaContentActivity;

import javax.inject.Provider;

public final class FacebookMediaContentActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;

  public FacebookMediaContentActivityInjector(
      Provider<AllConnectApplication> applicationProvider) {
    // Checked only when assertions are enabled; otherwise a null provider is stored as it is.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<FacebookMediaContentActivity> createFacebookMediaContentActivityInjector(
      Provider<AllConnectApplication> applicationProvider) {
    return new FacebookMediaContentActivityInjector(applicationProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectFacebookMediaContentActivity((FacebookMediaContentActivity) instance);
  }

  public void injectFacebookMediaContentActivity(FacebookMediaContentActivity instance) {
    // A null target throws before the provider's get() is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
  }
}
