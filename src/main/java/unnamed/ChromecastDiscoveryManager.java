/*
 * Finds Chromecast devices through Android's MediaRouter and reports them to a DeviceListener2.
 * The start, stop and app-id calls only change the discovering flag or rebuild the selector on the
 * caller's thread. They then post a task to the main-thread Handler, and that task adds, removes
 * or re-adds the shared RouteCallback on the main looper. Once registered, RouteCallback filters
 * route events by the discovering flag and the current selector, turns matching routes into
 * ManagedDevice entries and forwards them. routeSelector and discovering are written on the
 * caller's thread and read on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.ralnedex.android.gms.cast.CastDevice;

final class ChromecastDiscoveryManager {

    private final String TAG = getClass().getSimpleName();
    private final DeviceListener2 discoveryListener;
    private final Context mContext;
    private final MediaRouter mediaRouter;
    private final Handler mainThreadHandler;
    /**
     * Starting cast application id; the selectors built in the constructor and in setAppId take
     * their control category from it.
     */
    private String appId = "CC1AD845";
    private MediaRouteSelector routeSelector;
    private MediaRouter.Callback routeCallback;
    /**
     * Set before the start or stop task is posted, so RouteCallback ignores events as soon as
     * stopDiscovery returns, even while its callback is still registered.
     */
    private boolean discovering = false;

    /**
     * Constructor for ChromecastDiscoveryManager. Chromecast discovery uses Android's MediaRouter.
     * DeviceListener is notified of discovered devices.
     * @param deviceListener Listener which is notified on device discovery.
     * @param context1 Context with which MediaRouter is created.
     */
    ChromecastDiscoveryManager(DeviceListener2 deviceListener, Context context1) {

        Logger.i("Creating ChromecastDiscoveryManager");
        if(deviceListener == null || context1 == null){
            throw new IllegalArgumentException((deviceListener == null ? "DeviceDiscoveryListener is null. " : "") + (context1 == null ? "Context is null. " : ""));
        }

        this.discoveryListener = deviceListener;
        this.mContext = context1;
        this.mediaRouter = MediaRouter.getInstance(this.mContext);
        // Handler on the context's main looper; startDiscovery, stopDiscovery and setAppId post
        // their MediaRouter registration changes through it.
        this.mainThreadHandler = new Handler(mContext.getMainLooper());
        this.routeSelector = new MediaRouteSelector.Builder().addControlCategory(CastUtils.controlCategoryFor(appId)).build();
        this.routeCallback = new RouteCallback();

    }

    /**
     * Sets the cast application id used in Chromecast discovery. If discovery is running,
     * the MediaRouter callback is re-registered with the new selector.
     * @param id Cast application id.
     */
    void setAppId(String id){
        appId = id;
        // The selector is rebuilt at once, so RouteCallback's matchesSelector checks use the new
        // id even before the restart task runs. The registered callback keeps the old selector
        // until then.
        routeSelector = new MediaRouteSelector.Builder().addControlCategory(CastUtils.controlCategoryFor(appId)).build();
        
        // When discovery is off only the selector changes, and the next startDiscovery registers
        // with it.
        if(isDiscovering()){
            mainThreadHandler.post(RestartDiscoveryTask.create(this));
        }
    }

    /**
     * Removes and re-adds the shared callback so MediaRouter requests discovery with the current
     * routeSelector.
     */
    final void restartDiscovery(){
        mediaRouter.removeCallback(routeCallback);
        mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * Starts device scan. Discovered devices are
     * reported to DeviceListener which was set in constructor.
     */
    void startDiscovery(){
        // The flag is set on the caller's thread; the callback is registered later, when the
        // posted task runs on the main thread.
        discovering = true;
        mainThreadHandler.post(StartDiscoveryTask.create(this));

    }

    /**
     * Besides registering the callback, walks the routes MediaRouter already holds, so devices
     * known before registration are reported without waiting for a route event. It does not check
     * the discovering flag.
     */
    final void scanRoutes(){
        mediaRouter.addCallback(routeSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        Logger.i("Starting ChromecastDiscovery, mMediaRouter.getRoutes().size()=%d", mediaRouter.getRoutes().size());
        for(MediaRouter.RouteInfo info : mediaRouter.getRoutes()){

            Logger.d("info.getName()=%s", info.getName());

            // Routes of other categories, or routes that match only an earlier app id, are
            // skipped.
            if(!info.matchesSelector(routeSelector)){
                Logger.d("!info.matchesSelector(mMediaRouteSelector=%s),info=%s", info.getName(), routeSelector.toString());
                continue;
            }

            Logger.d("Info matches selector");
            ManagedDevice deviceInfo = createDeviceInfo(info);
            // Routes that yield no ManagedDevice are not reported.
            if(deviceInfo != null){
                discoveryListener.onDeviceAdded(deviceInfo);
            }
        }
    }
    
    /**
     * Stops the MediaRouter callback used for discovering new devices.
     */
    void stopDiscovery(){
        // Cleared at once so RouteCallback drops events before the removal task runs.
        discovering = false;
        
        mainThreadHandler.post(StopDiscoveryTask.create(this));
    }

    final void removeRouteCallback(){

        mediaRouter.removeCallback(routeCallback);
    }

    boolean isDiscovering() {
        return discovering;
    }

    /**
     * Wraps the route's cast device in a CHROMECAST ManagedDevice named by its friendly name, with
     * a new CastDeviceSession. It returns null when the route's extras hold no cast device.
     */
    @Nullable
    private ManagedDevice createDeviceInfo(MediaRouter.RouteInfo route){

        // The route's extras carry the cast device; routes without one are not Chromecasts.
        CastDevice castDevice = CastDevice.getFromBundle(route.getExtras());
        if(castDevice == null){
            return null;
        }
        return new ManagedDevice(DeviceType.CHROMECAST, castDevice.getFriendlyName(), new CastDeviceSession(castDevice));
    }

    /**
     * Receives MediaRouter route events once scanRoutes or restartDiscovery registers it. Each
     * handler acts only while discovering is true and the route matches the current selector, and
     * otherwise logs a warning.
     */
    class RouteCallback extends MediaRouter.Callback {

        private RouteCallback() {
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route){

            if(discovering && route.matchesSelector(routeSelector)) {
                ManagedDevice deviceInfo = createDeviceInfo(route);
                if(deviceInfo != null){
                    discoveryListener.onDeviceAdded(deviceInfo);
                }
            }else{
                Logger.w("onRouteAdded(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering, route.matchesSelector(routeSelector));
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route){

            if(discovering && route.matchesSelector(routeSelector)) {
                ManagedDevice deviceInfo = createDeviceInfo(route);
                // A changed route is reported through onDeviceAdded, the same way as a new route,
                // with a freshly built ManagedDevice.
                discoveryListener.onDeviceAdded(deviceInfo);
            }else{
                Logger.w("onRouteChanged(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering, route.matchesSelector(routeSelector));
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route){

            if(discovering && route.matchesSelector(routeSelector)) {
                ManagedDevice deviceInfo = createDeviceInfo(route);
                // A removed route is passed to onDeviceUpdated with a ManagedDevice built from the
                // route's extras.
                discoveryListener.onDeviceUpdated(deviceInfo);
            }else{
                Logger.w("onRouteRemoved(mDiscovering=%s, route.matchesSelector(mMediaRouteSelector)=%s)", discovering, route.matchesSelector(routeSelector));
            }
        }
    }
}
