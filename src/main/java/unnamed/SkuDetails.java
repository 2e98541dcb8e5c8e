/*
 * Parses a product listing JSON string into id, type, price, title and description fields, keeping
 * the raw JSON. Malformed JSON makes the constructor throw JSONException, and absent keys become
 * empty strings.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    /**
     * skuType comes from the JSON type key, while type is the value the caller passes in.
     */
    String skuType;
    String productId;
    String type;
    String price;
    String title;
    String mDescription;
    String json;

    public SkuDetails(String type, String jsonSkuDetails) throws JSONException {
        this.type = type;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        skuType = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        // Prints the raw JSON rather than the parsed fields.
        return "SkuDetails:" + json;
    }
}
