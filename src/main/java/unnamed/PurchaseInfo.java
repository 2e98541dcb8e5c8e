/*
 * Parses a billing purchase JSON string into fields and keeps the raw JSON, caller-given type and
 * signature alongside them. Malformed JSON makes the constructor throw JSONException. Missing keys
 * take the org.json opt defaults: empty strings, and 0 for time and state.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class PurchaseInfo {
    String type;
    String orderId;
    String mPackageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String signature;
    /**
     * The untouched input JSON is kept for toString.
     */
    String json;

    public PurchaseInfo(String type, String jsonPurchaseInfo, String signature) throws JSONException {
        this.type = type;
        this.json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers the token key and falls back to purchaseToken. JSON with only purchaseToken
        // yields that value, and with neither key the token is empty.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Output shows the type and raw JSON but not the signature.
        return String.format("PurchaseInfo(type:%s):%s", type, json);
    }
}
