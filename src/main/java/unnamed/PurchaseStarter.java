/*
 * Func0 used with Observable.defer in BillingManager.launchPurchase; call() builds a fresh
 * purchase observable through createPurchaseObservable for the stored activity and SKU, so nothing
 * starts until someone subscribes.
 */
package unnamed;

import rx.functions.Func0;
import android.app.Activity;

final class PurchaseStarter implements Func0 {

    private final BillingManager manager;
    private final Activity activity;
    private final String sku;

    private PurchaseStarter(BillingManager manager, Activity activity, String sku) {
        this.manager = manager;
        this.activity = activity;
        this.sku = sku;
    }

    public static Func0 create(BillingManager manager, Activity activity, String sku) {
        return new PurchaseStarter(manager, activity, sku);
    }

    @Override
    public Object call() {
        return BillingManager.callCreatePurchaseObservable(manager, activity, sku);
    }
}
