// Stand-in for the vendor analytics SDK's service delegate behind AnalyticsService: each start dispatches the queued hits (to the Dispatcher stand-in) and stops the service.
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class AnalyticsServiceDelegate {

    public interface ServiceHost {
        boolean stopSelfWithId(int startId);

        Context getContext();
    }

    private final ServiceHost host;

    public AnalyticsServiceDelegate(ServiceHost host) {
        this.host = host;
    }

    public void onCreate() {
        Logger.debug("Analytics service created");
    }

    public void onDestroy() {
        Logger.debug("Analytics service destroyed");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        AnalyticsComponent.of(host.getContext()).getDispatcher().dispatch();
        host.stopSelfWithId(startId);
        return Service.START_NOT_STICKY;
    }
}
