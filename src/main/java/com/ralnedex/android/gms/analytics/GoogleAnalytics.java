/*
 * Shared analytics entry point, obtained from the AnalyticsComponent that getInstance resolves for
 * a Context. Trackers, settings, the dispatcher and the client id provider all come from that
 * component. initialize pulls the stored opt-out flag from the settings and marks the instance
 * ready. Activity start and stop events reach registered ActivityListeners through one
 * ActivityLifecycleCallbacks registration on the Application. A static queue of Runnables is run
 * once by drainPendingTasks and then discarded.
 */
package com.ralnedex.android.gms.analytics;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AnalyticsComponent;
import unnamed.AnalyticsSettings;
import unnamed.Dispatcher;
import unnamed.Preconditions2;
import unnamed.TrackerConfig;
import unnamed.TrackerConfigLoader;

public final class GoogleAnalytics extends AnalyticsBase {
    /**
     * Static and guarded by the class lock; drainPendingTasks sets it to null after running it.
     */
    private static List<Runnable> pendingTasks = new ArrayList<>();
    private boolean initialized;
    private boolean appOptOut;
    /**
     * Volatile, so a read from any thread sees the latest value.
     */
    private volatile boolean dryRun;
    private boolean lifecycleRegistered;
    /**
     * A HashSet, so adding the same listener twice keeps one copy, and notification order is not
     * defined.
     */
    private Set<ActivityListener> activityListeners = new HashSet<>();

    public GoogleAnalytics(AnalyticsComponent component) {
        super(component);
    }

    private AnalyticsSettings getSettings() {
        AnalyticsComponent component = getComponent();

        return component.getSettings();
    }

    /**
     * Runs the queued tasks in list order and then nulls the list, so a second call finds null and
     * does nothing.
     */
    public static void drainPendingTasks() {
        synchronized (GoogleAnalytics.class) {
            if (pendingTasks != null) {
                for (Runnable task : pendingTasks) {
                    task.run();
                }

                pendingTasks = null;
            }
        }
    }

    private Dispatcher getDispatcher() {
        AnalyticsComponent component = getComponent();

        return component.getDispatcher();
    }

    @RequiresPermission(allOf = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"})
    public static GoogleAnalytics getInstance(Context context) {
        AnalyticsComponent component = AnalyticsComponent.of(context);

        return component.getAnalytics();
    }

    /**
     * A positive configId loads a TrackerConfig and applies it before initialize. Zero, a negative
     * id or a config that fails to load leaves the tracker with its defaults.
     */
    public Tracker newTracker(int configId) {
        synchronized (this) {
            Tracker tracker = new Tracker(getComponent(), null, null);

            if (configId > 0) {
                TrackerConfigLoader loader = new TrackerConfigLoader(getComponent());
                TrackerConfig config = loader.loadConfig(configId);

                if (config != null) {
                    tracker.setConfig(config);
                }
            }

            tracker.initialize();

            return tracker;
        }
    }

    void notifyActivityStarted(Activity activity) {
        for (ActivityListener listener : activityListeners) {
            listener.notifyStarted(activity);
        }
    }

    @TargetApi(value = 14)
    public void registerLifecycleCallbacks(Application application) {
        int version = Build.VERSION.SDK_INT;

        // The flag keeps repeated calls from registering a second callback object that would
        // notify every listener twice.
        if (!lifecycleRegistered) {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
            lifecycleRegistered = true;
        }
    }

    /**
     * Lifecycle callbacks are registered only when the component's context is the Application
     * itself. Otherwise the listener is stored but gets no events until registerLifecycleCallbacks
     * is called some other way.
     */
    void addActivityListener(ActivityListener activityListener) {
        activityListeners.add(activityListener);

        Context context = getComponent().getContext();

        if (context instanceof Application) {
            registerLifecycleCallbacks((Application) context);
        }
    }

    void notifyActivityStopped(Activity activity) {
        for (ActivityListener listener : activityListeners) {
            listener.notifyStopped(activity);
        }
    }

    void removeActivityListener(ActivityListener activityListener) {
        activityListeners.remove(activityListener);
    }

    /**
     * The settings are refreshed before reading, so the opt-out comes from current values.
     * appOptOut changes only when the settings hold a value; otherwise the in-memory flag is kept.
     */
    void syncOptOut() {
        AnalyticsSettings settings = getSettings();

        settings.refresh();

        if (settings.hasOptOut()) {
            setAppOptOut(settings.getOptOut());
        }

        settings.refresh();
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public boolean getDryRun() {
        return dryRun;
    }

    public String getClientId() {
        // Fails on the main thread, because reading the client id may block.
        Preconditions2.checkNotMainThread("getClientId can not be called from the main thread");

        return getComponent().getClientIdProvider().getClientId();
    }

    public void dispatchHits() {
        Dispatcher dispatcher = getDispatcher();

        dispatcher.dispatch();
    }

    void clearDispatch() {
        Dispatcher dispatcher = getDispatcher();

        dispatcher.clearHits();
    }

    /**
     * Synchronises opt-out before setting the flag, so isInitialized returning true means the sync
     * has already happened.
     */
    public void initialize() {
        syncOptOut();

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /**
     * Only started and stopped events are forwarded to the listeners; the other callbacks do
     * nothing.
     */
    @TargetApi(value = 14)
    class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            notifyActivityStarted(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            notifyActivityStopped(activity);
        }
    }

    interface ActivityListener {
        void notifyStarted(Activity activity);

        void notifyStopped(Activity activity);
    }
}
