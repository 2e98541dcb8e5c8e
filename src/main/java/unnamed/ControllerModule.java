/*
 * Holds the construction rules for the file-system bridge and the devices presenter; appName is
 * fixed at construction.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;

public class ControllerModule {

    private final String appName;

    public ControllerModule(String appName) {
        this.appName = appName;
    }

    /**
     * Returns a new WifiDeviceManager on each call, passing appName along with the CastManager and
     * LocalDevice in that order.
     */
    FileSystemBridge provideAppSession(AllConnectApplication application, CastManager sessionStore, LocalDevice sessionsStore) {
        return new WifiDeviceManager(application, sessionStore, sessionsStore, appName);
    }

    DevicesPresenter provideAppController(FileSystemBridge connConfig, StreamManager scannerModel, EventBus eventBus) {
        return new DevicesPresenter(connConfig, scannerModel, eventBus);
    }
}
