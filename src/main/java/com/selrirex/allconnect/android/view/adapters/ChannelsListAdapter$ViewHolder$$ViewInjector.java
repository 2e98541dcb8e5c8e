/*
 * Assigns the name text view and the icon image view of a channel list item from the source view,
 * each found by id with findRequiredView and cast to its field's type; reset sets both back to
 * null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class ChannelsListAdapter$ViewHolder$$ViewInjector<T extends ChannelsListAdapter.ViewHolder>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source) {
    holder.sourceName = finder.castView(finder.findRequiredView(
        source, R.id.name, "field 'sourceName'"), R.id.name, "field 'sourceName'");
    holder.sourceIcon = finder.castView(finder.findRequiredView(
        source, R.id.icon, "field 'sourceIcon'"),
        R.id.icon, "field 'sourceIcon'");
  }

  @Override
  public void reset(T holder) {
    holder.sourceName = null;
    holder.sourceIcon = null;
  }
}
