/*
 * Builds a new PurchaseOptionsPresenter from the application and billing manager on every call to
 * its one method.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectApplication;

public class AppModule2
{
  PurchaseOptionsPresenter provideAppComponent(final AllConnectApplication application, final BillingManager billingManager)
  {
    return new PurchaseOptionsPresenter(application, billingManager);
  }
}
