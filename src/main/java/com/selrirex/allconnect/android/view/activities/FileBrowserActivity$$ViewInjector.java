/*
 * Binds the tool_bar view to FileBrowserActivity's toolbar field when injected, with the finder
 * failing if it is absent or of another type, and clears that field again on reset.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class FileBrowserActivity$$ViewInjector<T extends FileBrowserActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.tool_bar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
  }
}
