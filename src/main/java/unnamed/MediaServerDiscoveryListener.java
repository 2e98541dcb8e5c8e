package unnamed;

/**
 * Discovery listener with start and stop callbacks for media servers.
 */
public interface MediaServerDiscoveryListener extends ServerListener {
    void onDiscoveryStarted();

    void onDiscoveryStopped();
}
