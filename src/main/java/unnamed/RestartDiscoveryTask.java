/*
 * Runnable that setAppId posts to the main-thread Handler; it re-registers the route callback with
 * the updated selector.
 */
package unnamed;

final class RestartDiscoveryTask implements Runnable {

    private final ChromecastDiscoveryManager manager;

    private RestartDiscoveryTask(ChromecastDiscoveryManager mgr) {
        this.manager = mgr;
    }

    public static Runnable create(ChromecastDiscoveryManager mgr) {
        final RestartDiscoveryTask task = new RestartDiscoveryTask(mgr);
        return task;
    }

    @Override
    public void run() {

        manager.restartDiscovery();
    }
}
