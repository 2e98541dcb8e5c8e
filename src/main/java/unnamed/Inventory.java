package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store reported for this app: the purchases owned and the product details queried,
 * both keyed by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, PurchaseInfo> purchaseMap = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getProductId(), details);
    }

    void addPurchase(PurchaseInfo purchase) {
        purchaseMap.put(purchase.getProductId(), purchase);
    }
}
