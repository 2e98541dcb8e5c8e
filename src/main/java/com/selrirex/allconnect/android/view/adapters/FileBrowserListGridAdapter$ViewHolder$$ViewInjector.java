/*
 * Fills a file-browser holder's fields from its item view and clears them again. The title and
 * icon are looked up as required views. The subtitle and queue button are optional, so a layout
 * without them leaves those fields null, and reset sets all four fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;

import butterknife.ButterKnife;

public class FileBrowserListGridAdapter$ViewHolder$$ViewInjector<T extends FileBrowserListGridAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // A missing subtitle is not an error here; the adapter checks this field for null before
    // writing text to it.
    view = finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.subtitle, null);
    target.subtitle = finder.castView(view, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, com.chromecast.allconnect.casttv.R.id.icon, "field 'icon'");
    view = finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.queue_btn, null);
    target.queueBtn = finder.castView(view, com.chromecast.allconnect.casttv.R.id.queue_btn, "field 'queueBtn'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.subtitle = null;
    target.icon = null;
    target.queueBtn = null;
  }
}
