/*
 * Binds the icon, title and description views of one purchase option row to a
 * PurchaseOptionsAdapter.ViewHolder; each id must be present in the row layout, since
 * findRequiredView fails otherwise, and reset clears the three fields.
 */
package com.selrirex.allconnect.android.view.adapters;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.chromecast.allconnect.casttv.R;

public class PurchaseOptionsAdapter$ViewHolder$$ViewInjector<T extends PurchaseOptionsAdapter.ViewHolder> implements Injector<T> {
  @Override public void inject(Finder finder, final T target, Object source) {
    target.icon = finder.castView(finder.findRequiredView(source, R.id.purcharse_icon, "field 'icon'"), R.id.purcharse_icon, "field 'icon'");
    target.title = finder.castView(finder.findRequiredView(source, R.id.purchase_title, "field 'title'"), R.id.purchase_title, "field 'title'");
    target.desc = finder.castView(finder.findRequiredView(source, R.id.purchase_desc, "field 'desc'"), R.id.purchase_desc, "field 'desc'");
  }

  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
    target.desc = null;
  }
}
