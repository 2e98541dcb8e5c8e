/*
 * Adapts the helper's purchase callback to a subscriber: each result and purchase info goes to
 * BillingManager.handlePurchaseResult, which emits, completes or fails the stored subscriber.
 */
package unnamed;

import rx.Subscriber;
final class PurchaseResultListener implements BillingHelper.PurchaseListener {

    private final Subscriber emitter;

    private PurchaseResultListener(Subscriber emitter) {
        this.emitter = emitter;
    }

    public static BillingHelper.PurchaseListener create(Subscriber emitter) {
        return new PurchaseResultListener(emitter);
    }

    @Override
    public void onPurchaseResult(BillingResult result, PurchaseInfo purchaseInfo) {
        BillingManager.callHandlePurchaseResult(emitter, result, purchaseInfo);
    }

}
