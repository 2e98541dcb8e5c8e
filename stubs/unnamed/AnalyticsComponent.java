// Stand-in for the vendor analytics SDK's internal component graph (one per process): the context, settings, dispatcher, client id and the GoogleAnalytics instance.
package unnamed;

import android.content.Context;

import com.ralnedex.android.gms.analytics.GoogleAnalytics;

/**
 * Keeps one instance per process, built on the first call from the application context, and
 * creates and initializes GoogleAnalytics on first request.
 */
public class AnalyticsComponent {
    private static AnalyticsComponent instance;

    private final Context context;
    private final AnalyticsSettings settings = new AnalyticsSettings();
    private final Dispatcher dispatcher;
    private final ClientIdProvider clientIdProvider = new ClientIdProvider();
    private GoogleAnalytics analytics;

    private AnalyticsComponent(Context context) {
        this.context = context;
        this.dispatcher = new Dispatcher(context);
    }

    public static synchronized AnalyticsComponent of(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AnalyticsComponent(app != null ? app : context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AnalyticsSettings getSettings() {
        return settings;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public ClientIdProvider getClientIdProvider() {
        return clientIdProvider;
    }

    public synchronized GoogleAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = new GoogleAnalytics(this);
            analytics.initialize();
        }
        return analytics;
    }
}
