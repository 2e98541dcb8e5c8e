package com.ralnedex.android.gms.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AnalyticsComponent;
import unnamed.Dispatcher;

/**
 * A screen view and an event built with the analytics copy reach the analytics stand-in
 * (the Dispatcher), and the AnalyticsService dispatches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsStandInTest {

    @Test
    public void screenAndEventHitsReachTheDispatcher() {
        Application app = RuntimeEnvironment.application;
        Tracker tracker = GoogleAnalytics.getInstance(app).newTracker(0);
        Dispatcher dispatcher = AnalyticsComponent.of(app).getDispatcher();
        dispatcher.clearHits();

        tracker.setScreenName("DevicesActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("purchase").setAction("remove_ads")
                .setLabel("unpaid").build());

        List<Map<String, String>> hits = dispatcher.getPendingHits();
        assertEquals(2, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("DevicesActivity", hits.get(0).get("&cd"));
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("remove_ads", hits.get(1).get("&ea"));

        int sentBefore = dispatcher.getSentHits().size();
        Robolectric.buildService(AnalyticsService.class, new Intent(app, AnalyticsService.class))
                .create().startCommand(0, 1);
        assertTrue(dispatcher.getPendingHits().isEmpty());
        assertEquals(sentBefore + 2, dispatcher.getSentHits().size());
    }
}
