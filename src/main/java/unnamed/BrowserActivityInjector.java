/*
 * Fills a BrowserActivity's injected fields from two providers. The static create factory builds
 * the injector, and injectMembers casts its argument and hands it to injectBrowserActivity, which
 * reads each provider once per call.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.BrowserActivity;

import javax.inject.Provider;

public final class BrowserActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Supplies the BrowserPresenter that is stored in the activity's streamManager field.
   */
  private final Provider<BrowserPresenter> deviceManagerProvider;

  public BrowserActivityInjector(
      Provider<AllConnectApplication> applicationProvider,
      Provider<BrowserPresenter> deviceManagerProvider) {
    // Assertions run only when enabled with -ea, so otherwise a null provider is accepted here
    // without a check.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert deviceManagerProvider != null;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<BrowserActivity> create(
      Provider<AllConnectApplication> applicationProvider,
      Provider<BrowserPresenter> deviceManagerProvider) {
      return new BrowserActivityInjector(applicationProvider, deviceManagerProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a BrowserActivity throws ClassCastException here, before any field
    // is set.
    injectBrowserActivity((BrowserActivity) instance);
  }

  public void injectBrowserActivity(BrowserActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.allConnectApplication =
        applicationProvider.get();
    instance.streamManager =
        deviceManagerProvider.get();
  }
}
