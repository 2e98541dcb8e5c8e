/*
 * Declares injection for PurchaseOptionsActivity only; its factory builds a new component from the
 * AppComponent with no extra module.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity;

public interface PurchaseOptionsComponent2 {

    // Field and method injection.
    PurchaseOptionsActivity injectPurchaseOptionsActivity(PurchaseOptionsActivity activity);

    final class Factory {

        public static PurchaseOptionsComponent2 create(AppComponent appComponent) {
            return DaggerPurchaseOptionsComponent.builder()
                    .appComponent(appComponent)
                    .build();
        }
    }
}
