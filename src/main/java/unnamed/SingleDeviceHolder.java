/*
 * Holds one device, resolved once by id at construction, and manages a single main-thread
 * connection listener for it through the CastManager. addListener and connectWithPassword register
 * the listener and start a connection when the device is not connected; stopConnection and
 * disconnectDevice undo this. If the id was unknown at construction, every query returns null,
 * false or an empty set, and connection calls register nothing.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public class SingleDeviceHolder implements DeviceHolder {
    private final CastManager upnpService;
    private final Device device;

    private MainThreadPlaybackListener connectionListener;
    /**
     * Set only by connectWithPassword and never cleared, so once true it stays true for the
     * holder's lifetime.
     */
    private boolean passwordSet = false;

    @Inject
    public SingleDeviceHolder(CastManager upnpService, String deviceId) {
        this.upnpService = upnpService;
        device = upnpService.getDevice(deviceId);
    }

    @Override
    public void addListener(DeviceConnectionListener listener) {
        // Dropping the previous registration first keeps at most one wrapper registered per
        // holder.
        stopConnection();
        connectionListener = new MainThreadPlaybackListener(listener);
        if (device != null) {
            upnpService.addDeviceListener(connectionListener);
            if (device.isConnected() == false) {
                try {
                    // onDeviceConnected is signaled before the connection request; if
                    // connectDevice throws, onMediaProgress is called with 0 instead. An already
                    // connected device gets onMediaCompleted.
                    connectionListener.onDeviceConnected(device);
                    upnpService.connectDevice(device);
                } catch (ContextException e) {
                    connectionListener.onMediaProgress(device, 0);
                }
            } else {
                connectionListener.onMediaCompleted(device);
            }
        }
    }

    @Override
    public void stopConnection() {
        if (connectionListener != null) {
            upnpService.removeDeviceListener(connectionListener);
            connectionListener = null;
        }
    }

    @Override
    public void disconnectDevice() {
        stopConnection();
        if (device != null) {
            upnpService.disconnectDevice(device);
        }
    }

    @Override
    @Nullable
    public String getDeviceId() {
        return device != null ? device.getAddress() : null;
    }

    @Override
    @Nullable
    public String getDeviceName() {
        return device != null ? device.getDeviceName() : null;
    }

    @Override
    @Nullable
    public DeviceType getDeviceIcon() {
        return device != null ? device.getType() : null;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @NonNull
    @Override
    public Set<MediaType2> getDeviceTypes() {
        // Never null: a missing device or a missing type set both give a new empty set.
        return device != null ? (device.getSupportedMediaTypes() != null ? device.getSupportedMediaTypes() : new HashSet<>()) : new HashSet<>();
    }

    @Override
    public boolean isDeviceConnected() {
        return device != null ? device.isConnected() : false;
    }

    @Override
    public boolean isDeviceReady() {
        return device != null ? device.isReady() : false;
    }

    @Override
    public void connectWithPassword(String password, DeviceConnectionListener listener) {
        // With no device, neither the password nor the flag is set, and no listener is added.
        if (device != null) {
            device.setPassword(password);
            passwordSet = true;
            addListener(listener);
        }
    }

    @Override
    public boolean isPasswordSet() {
        return passwordSet;
    }
}
