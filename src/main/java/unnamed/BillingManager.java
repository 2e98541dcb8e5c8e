/*
 * Wraps a billing helper's callback API in RxJava observables for setup, inventory queries and
 * purchases. initialize, queryInventory and launchPurchase build observables from small callback
 * classes, which call back into this class through its static accessors; helper listeners then
 * push results into the subscriber. The completed flag is the only shared state: once a setup
 * succeeds, later connects emit at once without calling the helper again. Queries and purchases do
 * not check completed.
 */
package unnamed;

import rx.Observable;
import rx.Subscriber;
import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class BillingManager {

    BillingHelper billingHelper;
    /**
     * Set only by a successful setup response and never cleared, so after a failed setup the next
     * subscription calls startSetup again.
     */
    boolean completed = false;

    public BillingManager(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    public Observable<Void> initialize() {
        return Observable.create(ConnectCallback.create(this));
    }

    final void connect(Subscriber emitter) {
        // Every subscription to initialize reaches here; emitting null and then completing signals
        // readiness, since the Observable carries Void.
        if (!completed) {
            billingHelper.startSetup(SetupResponseListener.create(this, emitter));
        } else {
            emitter.onNext(null);
            emitter.onCompleted();
        }
    }

    private void onSetupResponse(Subscriber emitter, BillingResult result) {
        // A subscriber that left before the helper answered gets nothing, and completed stays
        // false even on success, so a later connect starts setup again.
        if (emitter.isUnsubscribed()) {
            return;
        }

        if (result.isSuccess()) {
            completed = true;
            emitter.onNext(null);
            emitter.onCompleted();
        } else {
            emitter.onError(new ResponseException(result));
        }
    }

    public Observable<Inventory> queryInventory(List<String> itemTypes, List<String> skus) {
        // defer runs the query separately for each subscriber, at subscription time rather than
        // when queryInventory is called.
        return Observable.defer(InventoryQuery.create(this, itemTypes, skus));
    }

    /**
     * Runs the helper's query synchronously. A ResponseException becomes an Observable.error result instead of
     * propagating.
     */
    final Observable fetchInventory(List itemTypes, List skus) {
        try {
            return Observable.just(billingHelper.queryInventory(false, itemTypes, skus));

        } catch(ResponseException e) {
            return Observable.error(e);
        }
    }

    public Observable<PurchaseInfo> launchPurchase(Activity activity, String sku) {
        // defer delays building the purchase observable until subscription; each subscriber then
        // starts its own purchase flow through PurchaseFlowStarter.
        return Observable.defer(PurchaseStarter.create(this, activity, sku));
    }

    private void startPurchaseFlow(Activity activity, String sku, Subscriber emitter) {
        billingHelper.launchPurchaseFlow(activity, sku, 1001, PurchaseResultListener.create(emitter));
    }

    private Observable createPurchaseObservable(Activity activity, String sku) {
        try {
            return Observable.create(PurchaseFlowStarter.create(this, activity, sku));

        } catch (IllegalStateException e) {
            // An IllegalStateException is logged and returned through Observable.error rather than thrown to
            // the caller.
            Logger.warn("Failed while creating purchase observable, %s", e.toString());
            return Observable.error(e);
        }
    }

    private static void handlePurchaseResult(Subscriber emitter, BillingResult result,
                                             PurchaseInfo purchaseInfo) {
        if (emitter.isUnsubscribed()) {
            return;
        }

        // Response code 7 is handled like a success: the subscriber receives purchaseInfo and
        // completes instead of getting a ResponseException.
        if (result.isSuccess() || result.getResponse() == 7) {
            emitter.onNext(purchaseInfo);
            emitter.onCompleted();
        } else {
            emitter.onError(new ResponseException(result));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The activity result is handed to the helper unchanged, and its boolean answer is
        // returned as is.
        return billingHelper.handleActivityResult(requestCode, resultCode, intent);
    }

    // Accessors for the private members used by the callback classes.
    static Observable callCreatePurchaseObservable(BillingManager manager, Activity activity, String sku) {
        return manager.createPurchaseObservable(activity, sku);
    }

    static void callStartPurchaseFlow(BillingManager manager, Activity activity, String sku, Subscriber emitter) {
        manager.startPurchaseFlow(activity, sku, emitter);
    }

    static void callOnSetupResponse(BillingManager manager, Subscriber emitter, BillingResult result) {
        manager.onSetupResponse(emitter, result);
    }

    static void callHandlePurchaseResult(Subscriber emitter, BillingResult result, PurchaseInfo purchaseInfo) {
        handlePurchaseResult(emitter, result, purchaseInfo);
    }

}
