/*
 * Presenter for a PurchaseListener screen that lists purchasable items and handles the remove-ads
 * purchase. The constructor reads four parallel string arrays from resources (SKU ids, their
 * types, titles and descriptions) and throws if their lengths differ, because loadSkus reads all
 * four with one index. On attach, loadSkus builds one option per SKU and splits the SKUs into
 * in-app and subscription lists for the billing inventory query. It marks owned SKUs as done and
 * shows the options once the query completes. purchaseRemoveAds starts a purchase flow whose
 * outcome is reported to the view, and onActivityResult forwards billing results to the
 * BillingManager.
 */
package unnamed;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.Intent;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.view.adapters.PurchaseOptionsAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseOptionsPresenter extends BasePresenter
{
   private final AllConnectApplication application;
   private final String[] skus;
   private final String[] skuTypes;
   private final String[] optionTitles;
   private final String[] optionDescriptions;
   private BillingManager purchaseManager;

   @Inject
   public PurchaseOptionsPresenter(AllConnectApplication application, BillingManager purchaseManager)
   {
      this.application = application;
      this.purchaseManager = purchaseManager;
      skus = this.application.getResources().getStringArray(R.array.skus);
      skuTypes = this.application.getResources().getStringArray(R.array.sku_types);
      optionTitles = this.application.getResources().getStringArray(R.array.purchase_option_titles);
      optionDescriptions = this.application.getResources().getStringArray(R.array.purchase_option_descs);
      // Example: three SKUs but only two titles throws here, before any index in loadSkus could
      // run past the shorter array.
      if (skus.length != skuTypes.length ||
          skus.length != optionTitles.length ||
          skus.length != optionDescriptions.length)
      {
         throw new RuntimeException("Sku resource lengths are mismatching, check resources");
      }
   }

   @Override
   protected void onAttach(Object view)
   {
      attachView((PurchaseListener) view);
   }

   @Override
   protected void onDetach(Object view)
   {
      detachView((PurchaseListener) view);
   }

   protected void attachView(PurchaseListener view)
   {
      super.onAttach(view);
      loadSkus();
   }

   protected void detachView(PurchaseListener view)
   {
      super.onDetach(view);
   }

   private void loadSkus()
   {
      // Keyed by SKU, so a SKU listed twice keeps only its last option while still being added
      // twice to its query list.
      Map<String, PurchaseOptionsAdapter.PurchaseOption> options = new HashMap<>();
      List<String> inAppSkus = new LinkedList<>();
      List<String> subSkus = new LinkedList<>();
      for (int i = 0; i < skus.length; i++)
      {
         options.put(skus[i], new PurchaseOptionsAdapter.PurchaseOption(skus[i], optionTitles[i], optionDescriptions[i], false));
         // Only the exact type "sub" counts as a subscription; any other value is queried as an
         // in-app item.
         if (skuTypes[i].equals("sub"))
         {
            subSkus.add(skus[i]);
         }
         else
         {
            inAppSkus.add(skus[i]);
         }
      }

      purchaseManager.queryInventory(inAppSkus, subSkus)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Inventory>()
            {
               @Override
               public void onNext(Inventory inventory)
               {
                  applyInventory(inventory);
               }

               @Override
               public void onCompleted()
               {
                  // Options are shown only on completion, after applyInventory has marked
                  // purchases. Because a HashMap is iterated, the display order need not follow
                  // the resource order.
                  for (PurchaseOptionsAdapter.PurchaseOption option : options.values())
                  {
                     showOption(option);
                  }
               }

               // When the inventory query fails, no option is shown at all.
               @Override
               public void onError(Throwable error)
               {
                  // No actions needed
               }

               public void applyInventory(Inventory inventory)
               {
                  for (String sku : options.keySet())
                  {
                     Logger.debug("sku=%s, purchase=%s", sku, inventory.getPurchase(sku));
                     // Every SKU is logged with its purchase, owned or not; only owned SKUs are
                     // marked done.
                     if (inventory.hasPurchase(sku))
                     {
                        options.get(sku).setDone(true);
                     }
                  }
               }
            });
   }

   private void showOption(PurchaseOptionsAdapter.PurchaseOption option)
   {
      final PurchaseListener view = (PurchaseListener) getView();
      if (view != null)
      {
         view.onPurchaseOptionSelected(option);
      }
   }

   public boolean onActivityResult(int requestCode, int resultCode, Intent data)
   {
      return purchaseManager.onActivityResult(requestCode, resultCode, data);
   }

   public void purchaseRemoveAds(Activity activity)
   {
      // This SKU comes from its own string resource rather than from the skus array.
      String sku = activity.getString(R.string.remove_ads_sku);
      purchaseManager.launchPurchase(activity, sku)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<PurchaseInfo>()
            {

               @Override
               public void onNext(PurchaseInfo purchaseInfo)
               {
                  onPurchase(purchaseInfo);
               }

               public void onPurchase(PurchaseInfo purchaseInfo)
               {
               }

               @Override
               public void onCompleted()
               {
                  // The outcome is judged by termination, not by onNext: a completed flow counts
                  // as bought, and any error counts as failed.
                  onRemoveAdsResult(true);
               }

               @Override
               public void onError(Throwable error)
               {
                  onRemoveAdsResult(false);
               }
            });
   }

   /**
    * Only a successful purchase sets the remove-ads flag, before the view is told the result.
    */
   private void onRemoveAdsResult(boolean result)
   {
      if (result)
      {
         application.setPowerSaveMode(true);
      }
      final PurchaseListener view = (PurchaseListener) getView();
      if (view != null)
      {
         // The view is told both outcomes, true and false.
         view.onPurchaseStateChanged(result);
      }
   }
}
