// Stand-in for the vendor analytics SDK's internal base class of its parts: holds the AnalyticsComponent they share.
package com.ralnedex.android.gms.analytics;

import unnamed.AnalyticsComponent;

public abstract class AnalyticsBase {
    private final AnalyticsComponent component;

    protected AnalyticsBase(AnalyticsComponent component) {
        this.component = component;
    }

    protected AnalyticsComponent getComponent() {
        return component;
    }
}
