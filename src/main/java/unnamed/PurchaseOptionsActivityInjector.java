/*
 * Sets a PurchaseOptionsActivity's application and presenter fields from two providers. create
 * builds the injector, and injectMembers casts its argument, then forwards it to
 * injectPurchaseOptionsActivity, which calls get() on each provider once per call.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

import javax.inject.Provider;

public final class PurchaseOptionsActivityInjector implements MembersInjector {
  private final Provider<AllConnectApplication> applicationProvider;
  /**
   * Provides the PurchaseOptionsPresenter placed in the activity's presenter field.
   */
  private final Provider<PurchaseOptionsPresenter> presenterProvider;

  public PurchaseOptionsActivityInjector(
      Provider<AllConnectApplication> applicationProvider,
      Provider<PurchaseOptionsPresenter> presenterProvider) {
    // Checked only when assertions are enabled; otherwise nulls are kept as given.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PurchaseOptionsActivity> create(
      Provider<AllConnectApplication> applicationProvider,
      Provider<PurchaseOptionsPresenter> presenterProvider) {
      return new PurchaseOptionsActivityInjector(applicationProvider, presenterProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // A target of another type throws ClassCastException before any field is assigned.
    injectPurchaseOptionsActivity((PurchaseOptionsActivity) instance);
  }

  public void injectPurchaseOptionsActivity(PurchaseOptionsActivity instance) {
    // Refuses null before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.application =
        applicationProvider.get();
    instance.presenter =
        presenterProvider.get();
  }
}
