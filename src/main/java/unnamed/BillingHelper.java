/*
 * Talks to the store's billing service through BillingStore, in a set order. startSetup connects
 * and keeps the store only if in-app billing v3 is supported; before that, queryInventory throws
 * and launchPurchaseFlow reports ERROR_NOT_SET_UP. queryInventory pages through the owned items
 * and, when asked, the product details, for in-app items and, where supported, subscriptions.
 * launchPurchaseFlow opens the store's buy screen and remembers the request code and the listener.
 * The activity must pass its result to handleActivityResult, which checks the signature and
 * reports to the listener once.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper (store billing API v3): sets up the store connection, queries what the
 * app owns, and runs a purchase flow. Every purchase the store reports must carry a signature
 * that verifies against the app's public key; one that does not is never granted.
 */
public class BillingHelper {

    /**
     * The negative codes below come from this class's own checks; other failure codes in results
     * are passed on from the store.
     */
    public static final int RESPONSE_OK = 0;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_NOT_SET_UP = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface SetupListener {
        void onResponse(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result, PurchaseInfo purchaseInfo);
    }

    private final Context context;
    /**
     * The Base64 X.509 public key that verify checks every purchase signature against.
     */
    private final String signatureKey;
    /**
     * Null until startSetup succeeds; that null is what the not-set-up checks test.
     */
    private BillingStore store;
    /**
     * The request code and listener of the one pending purchase; a new launch replaces them, and
     * handleActivityResult clears the listener so each result is reported once.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64Key) {
        this.context = context;
        this.signatureKey = base64Key;
    }

    public void startSetup(SetupListener listener) {
        BillingStore connected = BillingStore.connect(context);
        // Checks in-app support only; support for subscriptions is checked again on every
        // inventory query.
        int response = connected.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        if (response != RESPONSE_OK) {
            listener.onResponse(new BillingResult(response, "Error checking for billing v3 support"));
            return;
        }
        // Stored only after a successful check, so a failed setup leaves billing unusable.
        store = connected;
        listener.onResponse(new BillingResult(RESPONSE_OK, "Setup successful"));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws ResponseException {
        if (store == null) {
            throw new ResponseException(ERROR_NOT_SET_UP, "Billing is not set up");
        }
        Inventory inventory = new Inventory();
        // In-app purchases are always queried, subscriptions only when the store reports that they
        // are supported.
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (querySkuDetails) {
            querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
        }
        if (store.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS) == RESPONSE_OK) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
            if (querySkuDetails) {
                querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory, String itemType) throws ResponseException {
        // A null token asks for the first page.
        String continuationToken = null;
        do {
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                throw new ResponseException(response, "Error querying owned items");
            }
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The purchase data and the signatures are parallel lists, so differing sizes make the
            // whole response unusable.
            if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
                throw new ResponseException(ERROR_BAD_RESPONSE, "Bad response querying owned items");
            }
            for (int i = 0; i < purchases.size(); i++) {
                // An item whose signature fails is left out of the inventory but does not fail the
                // query.
                if (!verify(purchases.get(i), signatures.get(i))) {
                    Logger.warn("Owned item with a bad signature skipped: %s", purchases.get(i));
                    continue;
                }
                try {
                    inventory.addPurchase(new PurchaseInfo(itemType, purchases.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    // Malformed JSON in a verified purchase fails the whole query.
                    throw new ResponseException(ERROR_BAD_RESPONSE, "Bad purchase data", e);
                }
            }
            // An empty or missing token ends the paging loop.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(Inventory inventory, String itemType, List<String> skus)
            throws ResponseException {
        // No SKUs means no request is sent at all.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = store.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = details.getInt("RESPONSE_CODE");
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (response != RESPONSE_OK || list == null) {
            // A store error code is kept as it is; a missing list with an OK code becomes
            // ERROR_BAD_RESPONSE.
            throw new ResponseException(response != RESPONSE_OK ? response : ERROR_BAD_RESPONSE,
                    "Error querying product details");
        }
        for (String json : list) {
            try {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            } catch (JSONException e) {
                throw new ResponseException(ERROR_BAD_RESPONSE, "Bad product details", e);
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        if (store == null) {
            listener.onPurchaseResult(new BillingResult(ERROR_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        // Only in-app items are bought here, with an empty developer payload.
        Bundle buy = store.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
        int response = buy.getInt("RESPONSE_CODE");
        if (response != RESPONSE_OK) {
            listener.onPurchaseResult(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        if (buyIntent == null) {
            listener.onPurchaseResult(new BillingResult(ERROR_BAD_RESPONSE, "No buy intent"), null);
            return;
        }
        // Both are stored before the buy screen is started, so handleActivityResult can match the
        // result when it comes back.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later result with the same code is not reported to this listener.
            this.purchaseListener = null;
            listener.onPurchaseResult(new BillingResult(ERROR_SEND_INTENT_FAILED, "Failed to send intent"), null);
        }
    }

    /**
     * @return false when the result is not the purchase flow's, so the caller handles it itself
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another code, or one with no purchase pending, is left to the caller.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // The listener is cleared before any callback, so a purchase result is delivered only
        // once.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseResult(new BillingResult(ERROR_BAD_RESPONSE, "No purchase data"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            // An OK result is passed on only with a signature that verifies; otherwise the
            // listener gets ERROR_VERIFICATION_FAILED and no PurchaseInfo.
            if (!verify(purchaseData, signature)) {
                listener.onPurchaseResult(new BillingResult(ERROR_VERIFICATION_FAILED,
                        "Signature verification failed"), null);
                return true;
            }
            try {
                listener.onPurchaseResult(new BillingResult(RESPONSE_OK, "Success"),
                        new PurchaseInfo(ITEM_TYPE_INAPP, purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseResult(new BillingResult(ERROR_BAD_RESPONSE, "Bad purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK combined with a store error passes the store's code on.
            listener.onPurchaseResult(new BillingResult(response, "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseResult(new BillingResult(ERROR_USER_CANCELLED, "User canceled"), null);
        } else {
            listener.onPurchaseResult(new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response"), null);
        }
        return true;
    }

    /** Checks the store's signature of the purchase data against the app's public key. */
    private boolean verify(String signedData, String signature) {
        // Missing data or a missing signature fails verification instead of throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on every call, so a malformed key throws here and counts as a
            // failed check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is checked over the UTF-8 bytes of the exact purchase JSON string the
            // store returned.
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.warn("Purchase signature check failed: %s", e.toString());
            return false;
        }
    }
}
