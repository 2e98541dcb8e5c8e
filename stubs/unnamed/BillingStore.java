// Stand-in for the app store's in-app billing service (the store's billing API v3 that BillingHelper talks to). It answers unpaid: billing is supported, nothing is owned, no product details, and every buy request ends "user canceled" without payment. Nothing here grants a purchase.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public final class BillingStore {

    /** The response the store gives to every buy request: the purchase was not paid. */
    public static final int RESPONSE_UNPAID = 1;

    private BillingStore() {
    }

    /** Connects to the store; this stand-in is always reachable. */
    public static BillingStore connect(Context context) {
        return new BillingStore();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        return response(RESPONSE_UNPAID);
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
