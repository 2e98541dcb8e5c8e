/*
 * Implements the StoreFactory hooks, forwarding each one to a single ConnectionManager2 method;
 * ConnectionManager2's static block installs it. Hook names follow StoreFactory, not the action
 * taken. openStore initializes, and addName, removeName and renameName set the three AllConnect
 * values. clearName sets the Chromecast app id, while addItem, removeItem, addSetting and
 * removeSetting manage the two listener kinds. addEntry and addEntryAt connect and disconnect
 * devices, removeEntry and removeEntryAt do the same for media servers, and the list hooks return
 * the live maps.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

/**
 * Forwards StoreFactory calls to ConnectionManager2.
 */
final class ManagerBridgeImpl extends StoreFactory {

    @Override
    protected ConnectionManager2 openStore(MediaEventListener listener, MediaStatusListener mediaServerListener, Context context, Map<DeviceType, Boolean> supportedProtocols) {
        return ConnectionManager2.initialize(listener, mediaServerListener, context, supportedProtocols);
    }

    @Override
    protected void addName(ConnectionManager2 momento, String id) {
        momento.setAllConnectId(id);
    }

    @Override
    protected void removeName(ConnectionManager2 momento, String key) {
        momento.setAllConnectKey(key);
    }

    @Override
    protected void renameName(ConnectionManager2 momento, String secret) {
        momento.setAllConnectSecret(secret);
    }

    @Override
    protected void clearName(ConnectionManager2 momento, String appId) {
        momento.setChromecastAppId(appId);
    }

    @Override
    protected void addItem(ConnectionManager2 momento, MediaEventListener listener) {
        momento.addConnectionListener(listener);
    }

    @Override
    protected void addSetting(ConnectionManager2 momento, MediaStatusListener mediaServerListener) {
        momento.addMediaServerListener(mediaServerListener);
    }

    @Override
    protected void removeItem(ConnectionManager2 momento, MediaEventListener listener) {
        momento.removeConnectionListener(listener);
    }

    @Override
    protected void removeSetting(ConnectionManager2 momento, MediaStatusListener mediaServerListener) {
        momento.removeMediaServerListener(mediaServerListener);
    }

    @Override
    protected void addEntry(ConnectionManager2 momento, ManagedDevice info) throws ContextException {
        try {
            if (false) {
                throw (IOException) null;
            }
            // ContextException and ContextRuntimeException from connectDevice2 pass to the caller
            // unchanged.
            momento.connectDevice2(info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void addEntryAt(ConnectionManager2 momento, ManagedDevice info, int errorCode) {
        momento.disconnectDevice(info, errorCode);
    }

    @Override
    protected void removeEntry(ConnectionManager2 momento, ManagedDevice info) throws ContextException {
        momento.connectMediaServer(info);
    }

    @Override
    protected void removeEntryAt(ConnectionManager2 momento, ManagedDevice info, int errorCode) {
        momento.disconnectMediaServer(info, errorCode);
    }

    @Override
    protected Map<String, ManagedDevice> listEntries(ConnectionManager2 momento) {
        return momento.getConnectedDevices();
    }

    /**
     * Returns the live media server map itself, not a copy.
     */
    @Override
    protected Map<String, ManagedDevice> listEntriesCopy(ConnectionManager2 momento) {
        return momento.getConnectedMediaServers();
    }
}
