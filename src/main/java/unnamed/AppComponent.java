/*
 * Declares the application-wide component. It has injection entry points for the application
 * object, the media player service and the mini player fragment, and getters that child components
 * call to reach shared objects. Factory.create is the one place shown that builds it: it wraps the
 * application in a new AppModule and then builds.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.services.MediaPlayerService;
import com.selrirex.allconnect.android.view.fragments.MiniPlayerFragment;

import java.util.Map;

import javax.inject.Singleton;

@Singleton
public interface AppComponent extends MediaPlayerService.ServiceInjector, MiniPlayerFragment.MiniPlayerInjector {

    AllConnectApplication inject(AllConnectApplication context);

    AllConnectApplication getApplication();

    CastManager getStreamManager();

    MediaManager getDeviceRepository();

    Map<StreamToken, StreamHandler> getStreamTokens();

    AudioDbClient getPlaybackController();

    StreamManager getNetworkMonitor();

    BillingManager getAnalytics();

    EventBus getEventBus();

    LocalDevice getDeviceScanner();

    SharedPreferences getPreferences();

    final class Factory {

        public static AppComponent create(AllConnectApplication application) {
            // Only the app module is supplied. The builder creates the service module itself, and
            // it throws if the app module was never set.
            return DaggerAppComponent.builder()
                    .module(new AppModule(application))
                    .build();
        }

    }

}
