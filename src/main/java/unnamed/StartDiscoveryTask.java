/*
 * Runnable that startDiscovery posts to the main-thread Handler; it registers the route callback
 * and reports routes already known.
 */
package unnamed;

final class StartDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private StartDiscoveryTask(ChromecastDiscoveryManager mgr) {
        this.manager = mgr;
    }

    public static Runnable create(ChromecastDiscoveryManager mgr) {
        final StartDiscoveryTask task = new StartDiscoveryTask(mgr);
        return task;
    }

    @Override
    public void run() {

        manager.scanRoutes();
    }
}
