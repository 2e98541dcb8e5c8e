// Stand-in for the vendor cast SDK's media router callback binder interface (route events by route id and extras).
package unnamed;

import android.os.Bundle;

public interface ControllerCallback {
    void onRouteAdded(String routeId, Bundle extras);

    void onRouteChanged(String routeId, Bundle extras);

    void onRouteRemoved(String routeId, Bundle extras);

    void onRouteSelected(String routeId, Bundle extras);

    void onRouteUnselected(String routeId, Bundle extras);
}
