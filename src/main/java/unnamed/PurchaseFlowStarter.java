/*
 * OnSubscribe built by BillingManager.createPurchaseObservable: each subscription starts the
 * helper's purchase flow for the stored activity and SKU, handing over the subscriber for the
 * result listener. A non-Subscriber argument fails with ClassCastException.
 */
package unnamed;

import rx.Observable;
import rx.Subscriber;
import android.app.Activity;

final class PurchaseFlowStarter implements Observable.OnSubscribe {

    private final BillingManager manager;
    private final Activity activity;
    private final String sku;

    private PurchaseFlowStarter(BillingManager manager, Activity activity, String sku) {
        this.manager = manager;
        this.activity = activity;
        this.sku = sku;
    }

    public static Observable.OnSubscribe create(BillingManager manager, Activity activity, String sku) {
        return new PurchaseFlowStarter(manager, activity, sku);
    }

    @Override
    public void call(Object argument) {
        BillingManager.callStartPurchaseFlow(manager, activity, sku, (Subscriber) argument);
    }

}
