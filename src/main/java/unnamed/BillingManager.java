package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class BillingManager {

    BillingHelper billingHelper;
    /**
     * Set only after a successful setup. Later connect calls then skip startSetup and complete the
     * emitter at once.
     */
    boolean completed = false;

    public BillingManager(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    public cbv<Void> initialize() {
        return cbv.a(ConnectCallback.create(this));
    }

    final void connect(cbz emitter) {
        if (!completed) {
            billingHelper.startSetup(SetupResponseListener.create(this, emitter));
        } else {
            emitter.M(null);
            emitter.uB();
        }
    }

    private void onSetupResponse(cbz emitter, BillingResult result) {
        // Returning here also skips setting completed, so a successful result that arrives while
        // emitter.abc() is true still leaves setup to be redone.
        if (emitter.abc()) {
            return;
        }

        if (result.isSuccess()) {
            completed = true;
            emitter.M(null);
            emitter.uB();
        } else {
            emitter.h(new ResponseException(result));
        }
    }

    public cbv<Inventory> queryInventory(List<String> itemTypes, List<String> skus) {
        return cbv.a(InventoryQuery.create(this, itemTypes, skus));
    }

    /**
     * Runs the helper's query synchronously. A ResponseException becomes a cbv.H result instead of
     * propagating.
     */
    final cbv fetchInventory(List itemTypes, List skus) {
        try {
            return cbv.aF(billingHelper.queryInventory(false, itemTypes, skus));

        } catch(ResponseException e) {
            return cbv.H(e);
        }
    }

    public cbv<PurchaseInfo> launchPurchase(Activity activity, String sku) {
        return cbv.a(PurchaseStarter.create(this, activity, sku));
    }

    private void startPurchaseFlow(Activity activity, String sku, cbz emitter) {
        // 1001 is the request code for this flow; its result reaches billingHelper only through
        // onActivityResult.
        billingHelper.launchPurchaseFlow(activity, sku, 1001, PurchaseResultListener.create(emitter));
    }

    private cbv createPurchaseObservable(Activity activity, String sku) {
        try {
            return cbv.a(PurchaseFlowStarter.create(this, activity, sku));

        } catch (IllegalStateException e) {
            // An IllegalStateException is logged and returned through cbv.H rather than thrown to
            // the caller.
            cfr.q("Failed while creating purchase observable, %s", e.toString());
            return cbv.H(e);
        }
    }

    private static void handlePurchaseResult(cbz emitter, BillingResult result,
                                             PurchaseInfo purchaseInfo) {
        if (emitter.abc()) {
            return;
        }

        // Response code 7 is handled like success: purchaseInfo is emitted rather than an error.
        if (result.isSuccess() || result.getResponse() == 7) {
            emitter.M(purchaseInfo);
            emitter.uB();
        } else {
            emitter.h(new ResponseException(result));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    // Accessors for the private members used by the callback classes.
    static cbv callCreatePurchaseObservable(BillingManager manager, Activity activity, String sku) {
        return manager.createPurchaseObservable(activity, sku);
    }

    static void callStartPurchaseFlow(BillingManager manager, Activity activity, String sku, cbz emitter) {
        manager.startPurchaseFlow(activity, sku, emitter);
    }

    static void callOnSetupResponse(BillingManager manager, cbz emitter, BillingResult result) {
        manager.onSetupResponse(emitter, result);
    }

    static void callHandlePurchaseResult(cbz emitter, BillingResult result, PurchaseInfo purchaseInfo) {
        handlePurchaseResult(emitter, result, purchaseInfo);
    }

}
