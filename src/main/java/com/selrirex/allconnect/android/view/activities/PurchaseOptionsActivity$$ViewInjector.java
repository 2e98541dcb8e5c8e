/*
 * Binds the purchase screen's toolbar and option list to the activity's fields on inject and
 * clears them on reset; a layout missing either id, or holding the wrong view type, fails at
 * injection with a message naming the field.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class PurchaseOptionsActivity$$ViewInjector<T extends com.selrirex.allconnect.android.view.activities.PurchaseOptionsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.tool_bar, "field 'toolbar'"), com.chromecast.allconnect.casttv.R.id.tool_bar, "field 'toolbar'");
    target.purchaseList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.purchaseList, "field 'purchaseList'"), com.chromecast.allconnect.casttv.R.id.purchaseList, "field 'purchaseList'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.purchaseList = null;
  }
}
