/*
 * Callbacks for connection, message, error and volume change events.
 */
package unnamed;

public interface ConnectionCallback {
    void onConnected();
    void onMessage(String message);
    void onError(int reason, String msg);
    void onVolumeChanged(int mVolume);
}
