package unnamed;

/**
 * Carries only the emitter; no manager is needed because handlePurchaseResult is static.
 */
final class PurchaseResultListener implements BillingHelper.PurchaseListener {

    private final cbz emitter;

    private PurchaseResultListener(cbz emitter) {
        this.emitter = emitter;
    }

    public static BillingHelper.PurchaseListener create(cbz emitter) {
        return new PurchaseResultListener(emitter);
    }

    @Override
    public void onPurchaseResult(BillingResult result, PurchaseInfo purchaseInfo) {
        BillingManager.callHandlePurchaseResult(emitter, result, purchaseInfo);
    }

}
