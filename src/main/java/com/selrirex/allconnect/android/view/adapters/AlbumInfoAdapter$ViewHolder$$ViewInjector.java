/*
 * Looks up each of the four view ids of an album item in the source view, casts the view to the
 * matching holder field's type and stores it there, while reset sets the same fields back to null.
 * Every lookup goes through findRequiredView, so a layout lacking any of the ids fails during
 * inject instead of leaving a field null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.design.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AlbumInfoAdapter$ViewHolder$$ViewInjector<T extends AlbumInfoAdapter.ViewHolder>
  implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.thumb, "field 'albumArt'");
    target.albumArt = finder.castView(view, com.chromecast.allconnect.casttv.R.id.thumb, "field 'albumArt'");
    view = finder.findRequiredView(source, com.chromecast.allconnect.casttv.R.id.queue_btn, "field 'queueBtn'");
    target.queueBtn = finder.castView(view, com.chromecast.allconnect.casttv.R.id.queue_btn, "field 'queueBtn'");
  }

  @Override
  public void reset(T target) {
    // Clears exactly the fields that inject filled, so the holder keeps no view references.
    target.title = null;
    target.subtitle = null;
    target.albumArt = null;
    target.queueBtn = null;
  }
}
