/*
 * Wires a FacebookMediaContentActivity's views through ButterKnife. inject finds the required
 * tool_bar view in the source and casts it into the target's toolbar field, failing when the id is
 * missing. reset clears that field again.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.chromecast.allconnect.casttv.R;

public class FacebookMediaContentActivity$$ViewInjector<T extends FacebookMediaContentActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
    }

    @Override public void reset(T target) {
        target.toolbar = null;
    }
}
