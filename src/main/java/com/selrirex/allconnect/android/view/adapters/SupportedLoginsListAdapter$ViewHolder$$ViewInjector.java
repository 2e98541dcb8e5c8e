/*
 * Binds the login row holder's views from a row view and clears them on reset. The name and icon
 * are looked up as required views. The subtitle, info and logout views use optional lookups, so
 * those fields can end up null when the layout lacks the id; the adapter checks them for null
 * before use. reset nulls all five fields.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class SupportedLoginsListAdapter$ViewHolder$$ViewInjector<T extends SupportedLoginsListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'sourceName'");
        target.sourceName = finder.castView(view, R.id.name, "field 'sourceName'");
        view = finder.findOptionalView(source, R.id.subtitle, null);
        target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
        view = finder.findRequiredView(source, R.id.icon, "field 'sourceIcon'");
        target.sourceIcon = finder.castView(view, R.id.icon, "field 'sourceIcon'");
        view = finder.findOptionalView(source, R.id.channel_info, null);
        target.info = finder.castView(view, R.id.channel_info, "field 'info'");
        view = finder.findOptionalView(source, R.id.logout_btn, null);
        target.logout = finder.castView(view, R.id.logout_btn, "field 'logout'");
    }

    @Override public void reset(T target) {
        target.sourceName = null;
        target.subtitle = null;
        target.sourceIcon = null;
        target.info = null;
        target.logout = null;
    }
}
