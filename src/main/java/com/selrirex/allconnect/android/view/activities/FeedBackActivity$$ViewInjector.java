/*
 * Binds a FeedBackActivity's views and clicks. inject finds the toolbar, device spinner and
 * description field as required views and casts them into the target's fields. It then attaches
 * click listeners that forward the send button and the two radio buttons to their handler methods.
 * findRequiredView fails with a message naming the field or method when an id is missing from the
 * layout. reset nulls only the three fields and leaves the listeners on their views.
 */
package com.selrirex.allconnect.android.view.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chromecast.allconnect.casttv.R;

public class FeedBackActivity$$ViewInjector<T extends FeedBackActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.tool_bar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.feedback_device, "field 'device'");
        target.device = finder.castView(view, R.id.feedback_device, "field 'device'");
        view = finder.findRequiredView(source, R.id.feedback_desc, "field 'desc'");
        target.desc = finder.castView(view, R.id.feedback_desc, "field 'desc'");
        view = finder.findRequiredView(source, R.id.feedback_send, "method 'onSendClicked'");
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap calls
        // onSendClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSendClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.radio_feature_request, "method 'onFeatureRequestClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFeatureRequestClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.radio_error_report, "method 'onErrorReportClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onErrorReportClicked();
            }
        });
    }

    @Override public void reset(T target) {
        target.toolbar = null;
        target.device = null;
        target.desc = null;
    }
}
