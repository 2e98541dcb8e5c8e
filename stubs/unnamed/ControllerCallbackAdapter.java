// Stand-in for the vendor cast SDK's adapter from MediaRouter callbacks to its router callback interface.
package unnamed;

import android.support.v7.media.MediaRouter;

/**
 * Only the five route events are forwarded; volume and provider events keep MediaRouter.Callback's
 * empty defaults.
 */
public class ControllerCallbackAdapter extends MediaRouter.Callback {
    private final ControllerCallback callback;

    public ControllerCallbackAdapter(ControllerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        callback.onRouteAdded(route.getId(), route.getExtras());
    }

    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        callback.onRouteChanged(route.getId(), route.getExtras());
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        callback.onRouteRemoved(route.getId(), route.getExtras());
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        callback.onRouteSelected(route.getId(), route.getExtras());
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        callback.onRouteUnselected(route.getId(), route.getExtras());
    }
}
