/*
 * Binds the required tool_bar view to the activity's toolbar field when injected; a missing view
 * makes findRequiredView fail, and reset sets the field back to null.
 */
package com.selrirex.allconnect.android.view.activities;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class MediaContentActivity$$ViewInjector<T extends MediaContentActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'"), R.id.tool_bar, "field 'toolbar'");
  }

  @Override
  public void reset(T target) {
    target.toolbar = null;
  }
}
