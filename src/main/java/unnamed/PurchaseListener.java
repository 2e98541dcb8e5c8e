package unnamed;

import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;

/**
 * A listener to inform about selected purchase options and purchase state changes.
 */
public interface PurchaseListener {
    void onPurchaseOptionSelected(PurchaseOptionsAdapter.PurchaseOption purchaseOption);

    /**
     * Receives the new state, true once the purchase is owned.
     */
    void onPurchaseStateChanged(boolean purchased);
}
