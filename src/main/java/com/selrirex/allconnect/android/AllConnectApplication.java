/*
 * Coordinates app-wide state. On creation it builds the dependency component, injects its fields
 * and registers itself on the event bus. It then sets up the image loader, crash reporting and the
 * purchase restore. Lifecycle callbacks track the started activity, and event handlers keep the
 * last DeviceRef. When a stop, a stream-token event or the devices screen shows that a device's
 * streams are idle, a 30-second timer is started that disconnects the device through the cast
 * manager. A DeviceKey event cancels that timer. Analytics and screen events go to a lazily built
 * tracker, and power-save changes are posted as sticky Flag events.
 */
package com.selrirex.allconnect.android;

import com.ralnedex.android.gms.analytics.Tracker;
import com.ralnedex.android.gms.analytics.HitBuilders;
import com.ralnedex.android.gms.analytics.GoogleAnalytics;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.Subscriber;
import rx.Observable;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.adapterfragment.sdk.android.Twitter;
import com.adapterfragment.sdk.android.core.TwitterAuthConfig;
import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.view.activities.DevicesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.CastManager;
import unnamed.CrashReporter;
import unnamed.DeviceKey;
import unnamed.DeviceRef;
import de.greenrobot.event.EventBus;
import unnamed.Fabric;
import unnamed.Flag;
import unnamed.Logger;
import rx.Observable;
import unnamed.PlaybackQueue;
import unnamed.PlaybackState;
import unnamed.ScreenEvent;
import unnamed.StreamHandler;
import unnamed.StreamTokenHolder2;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.VideoThumbnailHandler;
import unnamed.Device;

/**
 * The Android entry point of the application.
 *
 */
public class AllConnectApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks {

    /**
     * Stays null until onCreate sets it to the package name plus ".airplay".
     */
    public static String airplayPackage;

    /**
     * The preferences file that keeps saved device passwords, keyed by device id.
     */
    public static final String PREFERENCES_NAME = "AllConnectPrefs";

    /**
     * Application level dependencies.
     */
    static AppComponent component;
    /**
     * 1000 * 30 = 30,000 ms between finding a device idle and disconnecting it.
     */
    private static final long DELAY_TO_RELEASE_STREAM_MS = 1000L * 30;
    @Inject
    public EventBus stateController;
    @Inject
    public CastManager streamManager;
    @Inject
    public Map<StreamToken, StreamHandler> activeStreams;
    /**
     * Holds at most one pending disconnect timer per device id. scheduleDisconnect replaces the
     * entry and cancelDeviceTimer removes it.
     */
    private Map<String, Subscription> deviceTimers = new HashMap<>();

    /**
     * The Activity that was started last, or null once it has been stopped.
     */
    private Activity currentActivity;

    /**
     * Keeps the last received {@link DeviceRef} event.
     */
    private DeviceRef currentDeviceEvent;


    private PowerSaveReceiver powerSaveReceiver = new PowerSaveReceiver();
    private Tracker tracker;
    /**
     * Set only through setPowerSaveMode, which the purchase restore calls. updatePowerSaveState
     * posts the system state on the bus and never writes this field.
     */
    private boolean powerSaveMode = false;

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Starting an activity clears the device event, so only a DeviceRef received after this
        // start can make this activity's stop schedule a disconnect.
        currentDeviceEvent = null;

        // Posts the current system state on every start, because the receiver only hears changes
        // while an activity is resumed.
        updatePowerSaveState(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        IntentFilter powerSaveFilter = new IntentFilter();

        powerSaveFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        // Registered on resume and unregistered on pause of the same activity. If these calls are
        // not kept in pairs, unregisterReceiver throws IllegalArgumentException.
        activity.registerReceiver(powerSaveReceiver, powerSaveFilter);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity.unregisterReceiver(powerSaveReceiver);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Matches by class name, not by instance. If A stops after B has started,
        // onActivityStarted(B) has already replaced currentActivity, so A's stop changes nothing.
        if (currentActivity != null && currentActivity.getLocalClassName()
                .equals(activity.getLocalClassName())) {
            Logger.info("App becomes invisible at %s", activity.getLocalClassName());

            // Schedules a disconnect only when the last DeviceRef named this activity as its
            // source.
            if (currentDeviceEvent != null && currentDeviceEvent.getName()
                    .equals(activity.getLocalClassName())) {
                scheduleDisconnect(currentDeviceEvent.getDeviceId());
            }

            // A null value is read by the StreamTokenHolder2 handler to mean the app has no
            // visible activity.
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: it fills the injected fields and the static component that the purchase
        // restore and the event handlers read.
        initComponent();
        initPicasso();

        AppSettings appSettings = new AppSettings.Builder()
                .setEnabled(false)
                .build();
        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig(
                "YOUR_TWITTER_KEY",
                "YOUR_TWITTER_SECRET"
        );

        Fabric.with(
                this,
                new CrashReporter.Builder().setSettings(appSettings).build(),
                new Twitter(twitterAuthConfig)
        );
        registerActivityLifecycleCallbacks(this);

        currentActivity = null;
        currentDeviceEvent = null;
        Logger.plant(new CrashReportingTree());

        // Exposed through the static field so other classes can read it once onCreate has run.
        airplayPackage = getPackageName() + ".airplay";

        // Runs last because the purchase restore reads the static component set by initComponent.
        initExtras();

    }

    public void setPowerSaveMode(boolean isPowerSaveMode) {
        this.powerSaveMode = isPowerSaveMode;
    }

    public boolean isPowerSaveMode() {
        return this.powerSaveMode;
    }

    /**
     * Create the {@link com.squareup.picasso.Picasso} singleton instance and register video thumbnail preview loading handler.
     *
     * @see #onCreate()
     * @see VideoThumbnailHandler
     */
    public void initPicasso() {
        final VideoThumbnailHandler thumbnailHandler = new VideoThumbnailHandler();
        // Picasso throws IllegalStateException if a singleton is already set. The exception is
        // caught so a repeated call only logs.
        try {
            Picasso picasso = new com.squareup.picasso.Picasso.Builder(this).addRequestHandler(thumbnailHandler).build();
            com.squareup.picasso.Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException error) {
            Logger.error(error, "There is already a Picasso instance");
        }
    }

    /**
     * Init dependency injection components which lives as long as application is running.
     *
     * @see #onCreate()
     */
    public void initComponent() {
        // Injection happens before bus registration, so no handler can run while stateController,
        // streamManager or activeStreams are still null.
        component = AppComponent.Factory.create(this);
        component.inject(this);

        stateController.register(this);
    }

    /**
     * Keeps the latest device event.
     *
     * @param device the received event.
     */
    public void onEvent(DeviceRef device) {
        currentDeviceEvent = device;
        Logger.info("getDeviceId()=%s, activity=%s", currentDeviceEvent.getDeviceId(),
                currentDeviceEvent.getName());
    }

    /**
     * A DeviceKey for a device stops its pending disconnect, if there is one.
     */
    public void onEvent(DeviceKey event) {
        cancelDeviceTimer(event.getDeviceId());
    }

    public void onEvent(StreamTokenHolder2 streamHolder) {
        // Schedules a disconnect when no activity is visible or when the devices screen is shown.
        // With any other activity in front it does nothing.
        if (currentActivity == null) {
            // App is running in background
            scheduleDisconnect(streamHolder.getStreamToken().getDeviceId());
        } else if (currentActivity.getLocalClassName()
                .contains(DevicesActivity.class.getSimpleName())) {
            Logger.info("Disconnecting deviceId=%s in DevicesActivity",
                    streamHolder.getStreamToken().getDeviceId());

            scheduleDisconnect(streamHolder.getStreamToken().getDeviceId());
        }
    }

    /**
     * Unsubscribes only if not already done, then drops the map entry either way.
     */
    private void cancelDeviceTimer(String deviceId) {

        Subscription previous = deviceTimers.get(deviceId);

        if (previous != null) {
            if (!previous.isUnsubscribed()) {
                previous.unsubscribe();
            }

            deviceTimers.remove(deviceId);
        }
    }

    /**
     * Builds one token per StreamType for the device. For example, two types give two tokens, each
     * of which may key an entry in activeStreams.
     */
    private void scheduleDisconnect(final String deviceId) {
        List<StreamToken> streamTokens = new ArrayList<StreamToken>();
        for (StreamToken.StreamType type : StreamToken.StreamType.values()) {
            StreamToken token = StreamToken.create(deviceId, type);
            streamTokens.add(token);
        }

        // Only skipped when the device has at least one stream entry and one of them is still
        // playing. A device with no entries counts as idle.
        if (containsAnyStream(streamTokens) && !isAllStreamsStopped(streamTokens)) {
            Logger.info("There is still active streaming on deviceId=%s", deviceId);
        } else {
            Logger.info(
                    "No active streaming at deviceId=%s, disconnecting device in %d millis",
                    deviceId, DELAY_TO_RELEASE_STREAM_MS
            );

            // Drops an earlier timer for the device, so repeated calls restart the full 30 seconds
            // instead of stacking timers.
            Subscription previous = deviceTimers.get(deviceId);

            if (previous != null) {
                if (!previous.isUnsubscribed()) {
                    previous.unsubscribe();
                }

                deviceTimers.remove(deviceId);
            }

            // Emits once after the delay and delivers on the main thread, where the device is
            // disconnected.
            Subscription timerSubscription = Observable
                    .timer(DELAY_TO_RELEASE_STREAM_MS, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            disconnect((Long) o);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        public void disconnect(Long aLong) {
                            // Looks the device up when the timer fires. A null result means the
                            // cast manager no longer has it, and nothing is done.
                            Device disconnectedDevice = streamManager.getDevice(deviceId);

                            if (disconnectedDevice != null) {
                                streamManager.disconnectDevice(disconnectedDevice);
                            }
                        }
                    });

            // The entry stays after the timer fires. The next cancel or schedule for this id
            // removes it.
            deviceTimers.put(deviceId, timerSubscription);
        }
    }

    /**
     * Returns true at the first token that has an entry in activeStreams.
     */
    private boolean containsAnyStream(List<StreamToken> tokenList) {
        boolean containsStream = false;

        for (StreamToken streamToken : tokenList) {
            if (activeStreams.containsKey(streamToken)) {
                containsStream = true;
                break;
            }
        }

        return containsStream;
    }

    /**
     * Tokens with no handler, or with a missing or empty sticky queue, are skipped and count as
     * stopped. A queue counts as stopped only when getNextPosition(false) returns -1 and its state
     * is STOPPED. For example, a queue at its end but in another state returns false.
     */
    private boolean isAllStreamsStopped(List<StreamToken> tokenList) {
        boolean isStopped = true;

        for (StreamToken streamToken : tokenList) {
            final StreamHandler streamHandler = activeStreams.get(streamToken);

            if (streamHandler == null) {
                continue;
            }

            PlaybackQueue queue = streamHandler.getEventBus().getStickyEvent(PlaybackQueue.class);

            if (queue == null || queue.getQueue().isEmpty()) {
                continue;
            }

            final boolean isQueueEnd = queue.getNextPosition(false) == -1;
            final boolean nextRegisterPlayer = isQueueEnd && PlaybackState.STOPPED == queue.getState();

            isStopped = isStopped & nextRegisterPlayer;

            if (!isStopped) {
                isStopped = false;
                break;
            }
        }

        return isStopped;
    }

    private void updatePowerSaveState(Context context) {
        // PowerManager.isPowerSaveMode needs API 21. On older versions no Flag is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            Logger.info("pm.isPowerSaveMode()=%s", pm.isPowerSaveMode());
            // Posted sticky, so subscribers that register later still get the latest state.
            stateController.postSticky(new Flag(pm.isPowerSaveMode()));
        }
    }

    private void initExtras() {
        BillingSetupSubscriber.start(this);
    }

    public void onEvent(AnalyticsEvent analyticsEvent) {
        tracker().send(new HitBuilders.EventBuilder().setCategory(analyticsEvent.getCategory())
                .setAction(analyticsEvent.getAction()).setLabel(analyticsEvent.getLabel()).build());
    }

    public void onEvent(ScreenEvent screen) {
        Tracker tracker = tracker();
        tracker.setScreenName(screen.getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Synchronized, so concurrent first calls still create a single tracker that is reused
     * afterwards.
     */
    private synchronized Tracker tracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(0);
        }
        return tracker;
    }

    /**
     * Forwards warnings and errors to the crash reporter.
     *
     * @see Logger.Tree
     */
    public class CrashReportingTree extends Logger.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {

            // Only warnings, errors and higher priorities reach the crash reporter.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            CrashReporter.setCustomInt("priority", priority);
            CrashReporter.setCustomString("tag", tag);
            CrashReporter.setCustomString("message", message);

            // With no throwable, a new Exception carries the message. Its five innermost frames
            // are dropped before it is reported.
            if (t == null) {
                Exception exception = new Exception(message);

                StackTraceElement[] original = exception.getStackTrace();
                StackTraceElement[] stacktrace = exception.getStackTrace();
                StackTraceElement[] newTrace = new StackTraceElement[original.length - 5];

                System.arraycopy(stacktrace, 5, newTrace, 0, newTrace.length);
                exception.setStackTrace(newTrace);

                CrashReporter.logException(exception);
            } else {
                CrashReporter.logException(t);
            }
        }
    }

    class PowerSaveReceiver extends BroadcastReceiver {

        private PowerSaveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the power-save action is handled. Any other action is ignored.
            switch (intent.getAction()) {
                case PowerManager.ACTION_POWER_SAVE_MODE_CHANGED:
                    Logger.info("ACTION_POWER_SAVE_MODE_CHANGED");
                    updatePowerSaveState(context);
                    break;
            }
        }
    }
}
