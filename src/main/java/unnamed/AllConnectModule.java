/*
 * Holds the app-wide construction steps for device discovery, the device presenter and the stream
 * service. Each method builds a new object from its arguments and keeps no state, and the
 * factories in this package call these package-private methods.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.android.data.StreamToken;

import java.util.Map;

public class AllConnectModule {
  DeviceManager provideSource(
      AllConnectApplication application, CastManager deviceManager, LocalDevice localDevice) {
    return new TargetedDiscoveryController(application, deviceManager, localDevice);
  }

  DevicesPresenter2 provideController(DeviceManager source,
      Map<StreamToken, StreamHandler> streams, EventBus scheduler, AllConnectApplication application) {
    return new DevicesPresenter2(source, streams, scheduler, application);
  }

  StreamService2 provideService(AllConnectApplication application) {
    return new StreamService2(application);
  }
}
