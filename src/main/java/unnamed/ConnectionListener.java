/*
 * Callbacks for connection progress: connecting, a device chosen by id, media changes and
 * disconnection.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface ConnectionListener {
    void onConnecting();
    void onDeviceSelected(String deviceId);
    void onMediaChanged(MediaInfo info);
    void onDisconnected();
}
