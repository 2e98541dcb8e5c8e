// Stand-in for the vendor cast SDK's CastDevice (a cast receiver on the network: id, name, address, port), carried in a route's extras.
package com.ralnedex.android.gms.cast;

import android.os.Bundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class CastDevice {
    private static final String EXTRA_KEY = "com.ralnedex.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String deviceId;
    private final String friendlyName;
    private final String hostAddress;
    private final int servicePort;

    public CastDevice(String deviceId, String friendlyName, String hostAddress, int servicePort) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.hostAddress = hostAddress;
        this.servicePort = servicePort;
    }

    public String getDeviceId() { return deviceId; }
    public String getFriendlyName() { return friendlyName; }
    public int getServicePort() { return servicePort; }

    public InetAddress getIpAddress() {
        try {
            return hostAddress == null ? null : InetAddress.getByName(hostAddress);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public String getHostAddress() { return hostAddress; }

    /**
     * The device is stored as a nested Bundle of its four fields, whereas the SDK puts the
     * CastDevice itself in as a Parcelable; getFromBundle here reads only this nested form.
     */
    public void putInBundle(Bundle bundle) {
        Bundle b = new Bundle();
        b.putString("id", deviceId);
        b.putString("name", friendlyName);
        b.putString("host", hostAddress);
        b.putInt("port", servicePort);
        bundle.putBundle(EXTRA_KEY, b);
    }

    public static CastDevice getFromBundle(Bundle bundle) {
        Bundle b = bundle == null ? null : bundle.getBundle(EXTRA_KEY);
        if (b == null) {
            return null;
        }
        return new CastDevice(b.getString("id"), b.getString("name"), b.getString("host"), b.getInt("port"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && deviceId != null && deviceId.equals(((CastDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\" (" + deviceId + ")";
    }
}
