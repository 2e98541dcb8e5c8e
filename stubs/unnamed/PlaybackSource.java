// Stands in for Cling's org.fourthline.cling.android.AndroidUpnpService (the binder of the UPnP service; not in jUPnP), under the name the code uses.
package unnamed;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface PlaybackSource {
    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
