// Stand-in for the support library's MediaRouter (mediarouter-v7 is not served). Its routes are
// the cast receivers found on the network by mDNS (JmDNS, service _googlecast._tcp with TXT id and
// fn) and those running in this process (unnamed.SimulatedCastReceiver); the list is rescanned
// every two seconds while a callback is registered, from the first discovery request on. Events
// come on the main looper.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.ralnedex.android.gms.cast.CastDevice;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import unnamed.SimulatedCastReceiver;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    /** Routes of cast receivers accept every selector made of cast categories. */
    private static final String CAST_CATEGORY_PREFIX = "com.ralnedex.android.gms.cast.CATEGORY_CAST";
    private static final long SCAN_INTERVAL_MS = 2000;
    private static MediaRouter instance;

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {}
        public void onRouteChanged(MediaRouter router, RouteInfo route) {}
        public void onRouteRemoved(MediaRouter router, RouteInfo route) {}
        public void onRouteSelected(MediaRouter router, RouteInfo route) {}
        public void onRouteUnselected(MediaRouter router, RouteInfo route) {}
    }

    public static final class RouteInfo {
        private final String id;
        private final String name;
        private final Bundle extras;
        private final boolean cast;

        RouteInfo(String id, String name, Bundle extras, boolean cast) {
            this.id = id;
            this.name = name;
            this.extras = extras;
            this.cast = cast;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public Bundle getExtras() { return extras; }

        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                if (!cast || !category.startsWith(CAST_CATEGORY_PREFIX)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return "RouteInfo{" + id + ", " + name + "}";
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final Map<String, RouteInfo> routes = new LinkedHashMap<>();
    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", new Bundle(), false);
    private RouteInfo selectedRoute = defaultRoute;
    private boolean scanning;
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scan();
            if (!callbacks.isEmpty()) {
                handler.postDelayed(this, SCAN_INTERVAL_MS);
            } else {
                scanning = false;
            }
        }
    };

    private static final String MDNS_SERVICE_TYPE = "_googlecast._tcp.local.";
    /** Cast devices found by mDNS, by service name. */
    private final Map<String, CastDevice> networkDevices = new ConcurrentHashMap<>();
    private JmDNS jmdns;
    private boolean browsing;

    private MediaRouter() {
    }

    /** Starts the mDNS browse once, on a background thread; without multicast only local receivers are listed. */
    private synchronized void startBrowsing() {
        if (browsing) {
            return;
        }
        browsing = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JmDNS created = JmDNS.create();
                    created.addServiceListener(MDNS_SERVICE_TYPE, new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {
                            networkDevices.remove(event.getName());
                        }

                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            CastDevice device = toDevice(event.getInfo());
                            if (device != null) {
                                networkDevices.put(event.getName(), device);
                            }
                        }
                    });
                    synchronized (MediaRouter.this) {
                        jmdns = created;
                    }
                } catch (IOException e) {
                    android.util.Log.w("MediaRouter", "mDNS browse not available: " + e);
                }
            }
        }, "mediarouter-mdns");
        thread.setDaemon(true);
        thread.start();
    }

    private static CastDevice toDevice(ServiceInfo info) {
        if (info == null || info.getPort() <= 0) {
            return null;
        }
        InetAddress address = null;
        for (Inet4Address a : info.getInet4Addresses()) {
            address = a;
            break;
        }
        if (address == null && info.getInetAddresses().length > 0) {
            address = info.getInetAddresses()[0];
        }
        if (address == null) {
            return null;
        }
        String id = info.getPropertyString("id");
        String name = info.getPropertyString("fn");
        return new CastDevice(id != null ? id : info.getName(), name != null ? name : info.getName(), address.getHostAddress(), info.getPort());
    }

    /**
     * The context is ignored in this stub; the support library throws IllegalArgumentException for
     * a null context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * Does nothing in this stub, whereas the support library uses the session to route media
     * volume.
     */
    public void setMediaSessionCompat(MediaSessionCompat session) {
    }

    /** Reads the running receivers, reporting new and vanished routes to the callbacks. */
    private void scan() {
        Map<String, RouteInfo> found = new LinkedHashMap<>();
        for (CastDevice device : networkDevices.values()) {
            Bundle extras = new Bundle();
            device.putInBundle(extras);
            found.put(device.getDeviceId(), new RouteInfo(device.getDeviceId(), device.getFriendlyName(), extras, true));
        }
        for (SimulatedCastReceiver receiver : SimulatedCastReceiver.running()) {
            Bundle extras = new Bundle();
            new CastDevice(receiver.getDeviceId(), receiver.getFriendlyName(), null, 0).putInBundle(extras);
            found.put(receiver.getDeviceId(), new RouteInfo(receiver.getDeviceId(), receiver.getFriendlyName(), extras, true));
        }
        List<RouteInfo> added = new ArrayList<>();
        List<RouteInfo> removed = new ArrayList<>();
        for (Map.Entry<String, RouteInfo> e : found.entrySet()) {
            if (!routes.containsKey(e.getKey())) {
                added.add(e.getValue());
            }
        }
        for (Map.Entry<String, RouteInfo> e : routes.entrySet()) {
            if (!found.containsKey(e.getKey())) {
                removed.add(e.getValue());
            }
        }
        routes.clear();
        routes.putAll(found);
        for (Map.Entry<Callback, MediaRouteSelector> e : new ArrayList<>(callbacks.entrySet())) {
            for (RouteInfo route : added) {
                if (route.matchesSelector(e.getValue())) {
                    e.getKey().onRouteAdded(this, route);
                }
            }
            for (RouteInfo route : removed) {
                if (route.matchesSelector(e.getValue())) {
                    e.getKey().onRouteRemoved(this, route);
                }
            }
        }
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    /**
     * This stub checks neither its arguments nor the calling thread. The support library throws
     * IllegalArgumentException for a null selector or callback and requires the main thread.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
        if ((flags & (CALLBACK_FLAG_REQUEST_DISCOVERY | CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)) != 0) {
            startBrowsing();
        }
        if ((flags & (CALLBACK_FLAG_REQUEST_DISCOVERY | CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)) != 0) {
            // A discovery request (re)starts the periodic scan with an immediate one.
            scanning = true;
            handler.removeCallbacks(scanTask);
            handler.post(scanTask);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) {
            handler.removeCallbacks(scanTask);
            scanning = false;
        }
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> list = new ArrayList<>();
        list.add(defaultRoute);
        list.addAll(routes.values());
        return list;
    }

    /**
     * The flags are ignored in this stub, unlike the support library, where they can exclude the
     * default route.
     */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        scan();
        for (RouteInfo route : routes.values()) {
            if (route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * A null route is silently ignored in this stub; the support library throws
     * IllegalArgumentException.
     */
    public void selectRoute(RouteInfo route) {
        if (route == null || route == selectedRoute) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (Callback callback : new ArrayList<>(callbacks.keySet())) {
            callback.onRouteUnselected(this, old);
            callback.onRouteSelected(this, route);
        }
    }
}
