/*
 * Runnable that stopDiscovery posts to the main-thread Handler; it unregisters the shared route
 * callback from MediaRouter.
 */
package unnamed;

final class StopDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private StopDiscoveryTask(ChromecastDiscoveryManager mgr) {
        this.manager = mgr;
    }

    public static Runnable create(ChromecastDiscoveryManager mgr) {
        final StopDiscoveryTask task = new StopDiscoveryTask(mgr);
        return task;
    }

    @Override
    public void run() {

        manager.removeRouteCallback();
    }
}
