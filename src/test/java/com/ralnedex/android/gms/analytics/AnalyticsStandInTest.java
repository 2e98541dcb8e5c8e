/*
 * Posts one screen event and one analytics event on the app's event bus and checks that both
 * arrive as hits in the analytics Dispatcher. It then runs the AnalyticsService the app asked to
 * start and checks that the hits move from pending to sent.
 */
package com.ralnedex.android.gms.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrirex.allconnect.android.AllConnectApplication;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnalyticsComponent;
import unnamed.AnalyticsEvent;
import unnamed.Dispatcher;
import unnamed.ScreenEvent;

/**
 * A screen event and an analytics event posted on the app's bus reach the analytics copy and its
 * stand-in dispatcher, which starts the AnalyticsService; the service dispatches them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsStandInTest {

    @Test
    public void screenAndEventHitsReachTheDispatcher() {
        AllConnectApplication app = (AllConnectApplication) RuntimeEnvironment.getApplication();
        Dispatcher dispatcher = AnalyticsComponent.of(app).getDispatcher();
        // Drops hits queued during app start-up, so exactly the two posted here are counted.
        dispatcher.clearHits();

        AllConnectApplication.getComponent().getEventBus().post(new ScreenEvent("DevicesActivity"));
        AllConnectApplication.getComponent().getEventBus().post(new AnalyticsEvent("purchase", "remove_ads", "unpaid"));

        // Read right after posting, so the bus must deliver on the posting thread before post()
        // returns.
        List<Map<String, String>> hits = dispatcher.getPendingHits();
        assertEquals(2, hits.size());
        // Keys follow the Google Analytics Measurement Protocol: "&t" is the hit type, "&cd" the
        // screen name, "&ea" the event action.
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("DevicesActivity", hits.get(0).get("&cd"));
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("remove_ads", hits.get(1).get("&ea"));

        // Sent hits are counted as a difference, so hits sent before this test do not affect it.
        int sentBefore = dispatcher.getSentHits().size();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AnalyticsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AnalyticsService.class, started).create().startCommand(0, 1);
        assertTrue(dispatcher.getPendingHits().isEmpty());
        assertEquals(sentBefore + 2, dispatcher.getSentHits().size());
    }
}
