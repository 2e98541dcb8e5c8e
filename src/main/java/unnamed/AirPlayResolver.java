/*
 * Turns one browsed DNS-SD service into an AirPlayDevice in two asynchronous steps. The
 * constructor starts a resolve. serviceResolved stores the TXT record and port, stops the resolve
 * and queries the host's address. queryAnswered stops that query, stores the address and hands the
 * built device to the listener. AirPlayServiceInfo carries state between the steps, so each
 * resolver serves one service.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSD;
import com.selrirex.allconnect.devicemanager.internal.dnssd.DNSSDService;
import com.selrirex.allconnect.devicemanager.internal.dnssd.QueryListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.ResolveListener;
import com.selrirex.allconnect.devicemanager.internal.dnssd.TXTRecord;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class AirPlayResolver implements QueryListener, ResolveListener {
    private static String TAG = "AirplayDiscoveryResover";
    private AirPlayServiceInfo serviceInfo;
    private DeviceResolvedListener listener;

    public AirPlayResolver(AirPlayServiceInfo serviceInfo, DeviceResolvedListener listener) {
        if(serviceInfo == null || listener == null) {
            throw new IllegalArgumentException((listener == null ? "AirPlay DiscoveryResolverListener is null. " : "") +
                    (serviceInfo == null ? "AirPlay ServiceInfo is null. " : ""));
        }
        this.serviceInfo = serviceInfo;
        this.listener = listener;
        try {
            DNSSD.resolve(this.serviceInfo.getFlags(),
                    this.serviceInfo.getInterfaceIndex(),
                    this.serviceInfo.getServiceName(),
                    this.serviceInfo.getRegType(),
                    this.serviceInfo.getDomain(),
                    this);
        } catch (Exception e) {
            // A failed start is only logged, so the listener never hears about this service.
            Logger.error("Error: " + e.getMessage());
        }
    }

    @Override
    public void queryAnswered(DNSSDService query,
                              int flags,
                              int ifIndex,
                              String fullnName,
                              int rrtype,
                              int rrclass,
                              byte[] rdata,
                              int ttl) {
        if(query == null || rdata == null) {
            throw new IllegalArgumentException((query == null ? "AirPlay DNSSDService is null. " : "") +
                    (rdata == null ? "AirPlay rdata is null. " : ""));
        }
        // The query is stopped on the first answer, so only one address is used.
        query.stop();
        try {
            // rdata is taken as raw address bytes; a length other than 4 or 16 raises
            // UnknownHostException, which is rethrown as IllegalArgumentException.
            InetAddress inetAddress = InetAddress.getByAddress(rdata);
            Logger.debug("IP address resolved " + inetAddress.getHostAddress());
            serviceInfo.setInetAddress(inetAddress);
        } catch (UnknownHostException ex) {
            throw new IllegalArgumentException("AirPlay rdata Invalid");
        }
        listener.onDeviceResolved(createDevice(serviceInfo));
    }

    /**
     * Failures of the resolve or the query are ignored, leaving the service unreported.
     */
    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
    }


    private AirPlayDevice createDevice(AirPlayServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            throw new IllegalArgumentException("AirPlayServiceInfo argument is null");
        }

        // Only the text after the last "@" is kept, so "abc@Living Room" becomes "Living Room",
        // while "abc@" stays "abc" because split drops the empty tail; this rewrites the shared
        // serviceInfo.
        if (serviceInfo.getServiceName().contains("@")) {
            String[] split = serviceInfo.getServiceName().split("@");
            serviceInfo.setServiceName(split[split.length - 1]);
        }

        AirPlayDevice airPlayDevice;
        // The service's single port goes into the field for its type and the other is 0, which
        // AirPlayDiscovery relies on when merging.
        if (serviceInfo.getRegType().contains("raop")) {
            airPlayDevice = new AirPlayDevice(serviceInfo.getServiceName(),
                    serviceInfo.getInetAddress(),
                    0,
                    serviceInfo.getPort());
        } else {
            airPlayDevice = new AirPlayDevice(serviceInfo.getServiceName(),
                    serviceInfo.getInetAddress(),
                    serviceInfo.getPort(),
                    0);
        }

        // A pw value of "1" or "true" in any letter case marks the device as needing a password;
        // other values and an absent key leave it false.
        if (serviceInfo.getTxtRecord() != null && serviceInfo.getTxtRecord().contains("pw")) {
            String s = serviceInfo.getTxtRecord().getValueAsString("pw").toLowerCase();
            if (s.equals("1") || s.equals("true")) {
                airPlayDevice.setPasswordRequired(true);
            }
        }
        return airPlayDevice;
    }

    @Override
    public void serviceResolved(DNSSDService resolver,
                                int flags,
                                int ifIndex,
                                String fullname,
                                String hosttarget,
                                int port,
                                TXTRecord txtRecord) {
        if (resolver == null || fullname == null || hosttarget == null) {
            throw new IllegalArgumentException("Invalid arguments.");
        }
        Logger.debug("AirplayService resolved: " + fullname);
        Logger.debug("Discovered device announces itself as password protected: " + txtRecord.contains("pw"));
        serviceInfo.setTxtRecord(txtRecord);

        // The resolve is stopped after its first answer, before the address query starts.
        resolver.stop();
        serviceInfo.setDeviceName(fullname);
        serviceInfo.setPort(port);

        try {
            // The query runs on the same interface as the resolve, using hosttarget from the
            // resolve as the name queried.
            DNSSD.queryRecord(0, ifIndex, hosttarget,
                    1, 1, this);
        } catch (Exception e) {
            Logger.error("Error: " + e.getMessage());
        }
    }
}
