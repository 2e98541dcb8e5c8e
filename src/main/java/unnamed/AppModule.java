package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.chromecast.allconnect.casttv.R;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

/**
 * Application-wide bindings built around the single AllConnectApplication passed in.
 */
public final class AppModule {

    private final AllConnectApplication application;

    public AppModule(AllConnectApplication application) {
        this.application = application;
    }

    // Exposes the application context to the final application graph.
    AllConnectApplication getApplication() {
        return application;
    }

    // Exposes the CastManager to the final application graph.
    @Singleton
    CastManager provideCastContext() {
        CastManager castManager = new CastManager.Builder(application).build();
        // Both removals run before the manager is returned, so no consumer sees these two devices.
        castManager.removeDevice(application.getString(R.string.chromecast_id));
        castManager.removeRegisteredDevice("AllConnect");
        return castManager;
    }

    // Exposes the MediaManager to the final application graph.
    @Singleton
    MediaManager provideDataStore(AllConnectApplication application) {
        return MediaManager.getInstance(application);
    }

    // Exposes the StreamManager2 to the final application graph.
    @Singleton
    StreamManager2 provideSessionStore() {
        return StreamManager2.getInstance();
    }

    // Exposes the playable streams map to the final application graph.
    @Singleton
    Map<StreamToken, StreamHandler> provideActiveStreams() {
        // ConcurrentHashMap allows reads and writes from several threads without outside locking.
        // The arguments only size it for a handful of entries.
        return new ConcurrentHashMap<>(4, 0.75f, 4);
    }

    // Exposes the LocalDevice to the final application graph.
    @Singleton
    LocalDevice provideDeviceRegistry() {
        return new LocalDevice();
    }

    // Provides a new, unscoped instance.
    EventBus provideSettings() {
        // Built the same way as provideSharedSettings; only the @Singleton scope differs.
        return EventBus.builder()
                .logNoSubscriberMessages(false)
                .build();
    }

    // Provides the shared instance.
    @Singleton
    EventBus provideSharedSettings() {
        return EventBus.builder()
                .logNoSubscriberMessages(false)
                .build();
    }

    // Provides the AudioDatabase client.
    @Singleton
    AudioDbClient provideAudioDatabase() {
        // The client key is read from string resources rather than held in code.
        return AudioDbClient.getInstance(application.getString(R.string.key_audio_db));
    }

    // Exposes the BillingHelper to the final application graph.
    @Singleton
    BillingHelper provideBillingConfig() {
        String key = "YOUR_BASE64_LICENSE_KEY";
        return new BillingHelper(application, key);
    }

    // Exposes the BillingManager to the final application graph.
    @Singleton
    BillingManager provideBillingClient(BillingHelper billingHelper) {
        // Takes the BillingHelper from provideBillingConfig, so the helper is built first.
        return new BillingManager(billingHelper);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the "myapp" file.
     */
    @Singleton
    SharedPreferences provideSharedPreferences(AllConnectApplication application) {
        return application.getSharedPreferences("myapp", 0);
    }
}
