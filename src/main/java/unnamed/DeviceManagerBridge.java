/*
 * Adapter that plugs ConnectionHandler into the ConnectionManager hooks, with each override
 * forwarding to one handler method. start maps to resetAll, stop to restartDiscovery,
 * searchDeviceType to resetByType and disconnectDevice to setChromecastName. Every hook receives
 * the handler as a parameter, and the class has no fields.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

final class DeviceManagerBridge extends ConnectionManager {

    @Override
    protected ConnectionHandler createConnection(
            DeviceListener2 deviceListener, ServerListener mediaServerListener,
            Context context, Map<DeviceType, Boolean> supportedDeviceTypes) {
        // Goes through the singleton factory, so only the first call's listeners, context and type
        // map take effect.
        return ConnectionHandler.create(deviceListener, mediaServerListener, context, supportedDeviceTypes);
    }

    @Override
    protected void addConnectionListener(ConnectionHandler connectionHandler, DeviceListener2 deviceListener) {
        connectionHandler.addDeviceListener(deviceListener);
    }

    @Override
    protected void addDiscoveryListener(ConnectionHandler connectionHandler, ServerListener mediaServerListener) {
        connectionHandler.addMediaServerListener(mediaServerListener);
    }

    @Override
    protected void start(ConnectionHandler connectionHandler) throws ContextException {
        // A ContextException from resetAll propagates to the caller.
        connectionHandler.resetAll();
    }

    @Override
    protected void disconnectDevice(ConnectionHandler connectionHandler, String appId) {
        connectionHandler.setChromecastName(appId);
    }

    @Override
    protected void removeConnectionListener(ConnectionHandler connectionHandler, DeviceListener2 deviceListener) {
        connectionHandler.removeDeviceListener(deviceListener);
    }

    @Override
    protected void removeDiscoveryListener(ConnectionHandler connectionHandler, ServerListener mediaServerListener) {
        connectionHandler.removeMediaServerListener(mediaServerListener);
    }

    @Override
    protected void stop(ConnectionHandler connectionHandler) {
        connectionHandler.restartDiscovery();
    }

    @Override
    protected void searchDeviceType(ConnectionHandler connectionHandler, DeviceType deviceType) throws ContextException {
       connectionHandler.resetByType(deviceType);
    }
}
