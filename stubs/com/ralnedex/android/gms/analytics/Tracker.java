// Stand-in for the vendor analytics SDK's Tracker: keeps the tracker's parameters (screen name, config) and hands each hit to the Dispatcher stand-in instead of the network.
package com.ralnedex.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsComponent;
import unnamed.Dispatcher;
import unnamed.TrackerConfig;

public class Tracker extends AnalyticsBase {
    private final Map<String, String> params = new HashMap<>();
    private final Dispatcher dispatcher;

    public Tracker(AnalyticsComponent component, String trackingId, Dispatcher dispatcher) {
        super(component);
        this.dispatcher = dispatcher != null ? dispatcher : component.getDispatcher();
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    public void setConfig(TrackerConfig config) {
        if (config.getTrackingId() != null) {
            params.put("&tid", config.getTrackingId());
        }
    }

    public void initialize() {
        params.put("&cid", getComponent().getClientIdProvider().getClientId());
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Queues the hit, merged over the tracker's parameters, unless the app opted out. */
    public void send(Map<String, String> hit) {
        if (getComponent().getAnalytics().getAppOptOut()) {
            return;
        }
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        dispatcher.add(merged);
    }
}
