/*
 * Deferred factory for BillingManager.queryInventory: each call() runs fetchInventory with the
 * stored item types and SKUs and returns its Observable, so the query runs once per subscription.
 */
package unnamed;

import rx.functions.Func0;
import java.util.List;

final class InventoryQuery implements Func0 {

    private final BillingManager manager;
    private final List itemTypes, skus;

    private InventoryQuery(BillingManager manager, List itemTypes, List skus) {
        this.manager = manager;
        this.itemTypes = itemTypes;
        this.skus = skus;
    }

    public static Func0 create(BillingManager manager, List itemTypes, List skus) {
        return new InventoryQuery(manager, itemTypes, skus);
    }

    @Override
    public Object call() {
        return manager.fetchInventory(itemTypes, skus);
    }
}
