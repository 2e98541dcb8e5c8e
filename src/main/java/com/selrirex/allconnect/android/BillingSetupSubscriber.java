/*
 * Restores the remove-ads purchase at startup in two stages. start subscribes an instance to the
 * analytics component's initialize observable. When that completes, the inventory is queried for
 * the SKU on an IO thread and the result is handled on the main thread. If the SKU is reported as
 * purchased, the application's power-save flag is set to true. Failures in either stage are only
 * logged, together with the stored status.
 */
package com.selrirex.allconnect.android;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import java.util.Collections;
import java.util.List;

import com.chromecast.allconnect.casttv.R;

import rx.android.schedulers.AndroidSchedulers;
import unnamed.Inventory;
import unnamed.Logger;
import rx.schedulers.Schedulers;
import rx.Subscriber;

class BillingSetupSubscriber extends Subscriber<Void> {
    final AllConnectApplication application;
    /**
     * start always passes a one-element list, and the query handler reads only element 0.
     */
    final List skus;
    final int status;

    BillingSetupSubscriber(AllConnectApplication application, List skus, int status) {
        this.application = application;
        this.skus = skus;
        this.status = status;
    }

    /**
     * Restores a purchase at start: sets billing up, then looks for the remove-ads SKU among the
     * purchases the store reports. Status 0: the store service is taken as available.
     */
    static void start(AllConnectApplication application) {
        AllConnectApplication.component.getAnalytics().initialize()
                .subscribe(new BillingSetupSubscriber(application,
                        Collections.singletonList(application.getString(R.string.remove_ads_sku)), 0));
    }

    @Override
    public void onNext(Void aVoid) {
        // Emitted items are ignored because onSetupComplete is empty. The query starts from
        // onCompleted.
        onSetupComplete(aVoid);
    }

    @Override
    public void onCompleted() {
        // Runs only after setup completes. A setup error reaches onError instead, so no query is
        // made.
        AllConnectApplication.component.getAnalytics()
                .queryInventory(skus, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onInventoryQueried((Inventory) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e, "Querying inventory failed, GooglePlayService.status == %d", status);
                    }

                    public void onInventoryQueried(Inventory inventory) {
                        Logger.info("Queried inventory");
                        if (inventory.hasPurchase((String) skus.get(0))) {
                            Logger.info("Remove Ads has been purchased");
                            application.setPowerSaveMode(true);
                        }
                    }
                });
    }

    @Override
    public void onError(Throwable e) {
        // The failure is only logged: no query follows and the flag stays unchanged.
        Logger.warn("Failed to setup billing helper, GooglePlayService.status=%d", status);
    }

    public void onSetupComplete(Void aVoid) {

    }

}
