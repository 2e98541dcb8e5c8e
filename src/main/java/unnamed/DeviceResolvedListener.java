/*
 * Callback through which AirPlayResolver hands each built AirPlayDevice to AirPlayDiscovery.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.BaseListener;

interface DeviceResolvedListener extends BaseListener {
    void onDeviceResolved(AirPlayDevice airPlayDevice);
}
