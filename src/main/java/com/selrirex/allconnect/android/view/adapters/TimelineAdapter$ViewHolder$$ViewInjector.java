/*
 * Fills and clears the view fields of a TimelineAdapter.ViewHolder from an inflated row. inject
 * looks each view up by id in source and casts it to the field's type, and reset sets all four
 * fields back to null.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TimelineAdapter$ViewHolder$$ViewInjector<T extends TimelineAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Title is the only required lookup, so a layout without this id fails injection. The
        // other three views may be absent, in which case their fields stay null.
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, android.support.design.R.id.title, "field 'title'"), android.support.design.R.id.title, "field 'title'");
        target.subtitle = (TextView) finder.castView((View) finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.subtitle, null), com.chromecast.allconnect.casttv.R.id.subtitle, "field 'subtitle'");
        target.grid = (GridView) finder.castView((View) finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.timeline_grid, null), com.chromecast.allconnect.casttv.R.id.timeline_grid, "field 'grid'");
        target.queueBtn = (View) finder.findOptionalView(source, com.chromecast.allconnect.casttv.R.id.queue_btn, null);
    }

    public void reset(T target) {
        target.title = null;
        target.subtitle = null;
        target.grid = null;
        target.queueBtn = null;
    }
}
