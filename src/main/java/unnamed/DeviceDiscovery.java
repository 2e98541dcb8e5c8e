package unnamed;

/**
 * The managers here send onDiscoveryStarted right after a discovery run is launched.
 */
public interface DeviceDiscovery extends DeviceListener2 {
    /**
     * Callback when discovery starts.
     */
    void onDiscoveryStarted();

    /**
     * Callback when discovery stops.
     */
    void onDiscoveryStopped();
}
