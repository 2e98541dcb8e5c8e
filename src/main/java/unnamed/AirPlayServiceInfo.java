/*
 * Mutable record of one DNS-SD service as it moves through AirPlayResolver. The constructor takes
 * the browse result, and the resolve and address query later fill in the TXT record, port and
 * address. It has no synchronization; one resolver uses it from its DNS-SD callbacks.
 */
package unnamed;

import com.selrirex.allconnect.devicemanager.internal.dnssd.TXTRecord;

import java.net.InetAddress;

final class AirPlayServiceInfo {
    /**
     * Null until the address query answers; createDevice needs it set, because AirPlayDevice
     * rejects a null address.
     */
    private InetAddress inetAddress;
    private int mFlags;
    private int interfaceIndex;
    private String serviceName;
    private String regType;
    private String domain;
    private TXTRecord txtRecord;
    private String deviceName;
    /**
     * 0 until the resolve answers.
     */
    private int port;

    public AirPlayServiceInfo(int flags, int interfaceIndex, String serviceName, String regType, String domain) {
        this.mFlags = flags;
        this.interfaceIndex = interfaceIndex;
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    public int getFlags() {
        return this.mFlags;
    }

    public int getInterfaceIndex() {
        return this.interfaceIndex;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Rewritten by createDevice when the name contains "@".
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRegType() {
        return this.regType;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public TXTRecord getTxtRecord() {
        return txtRecord;
    }

    public void setTxtRecord(TXTRecord txtRecord) {
        this.txtRecord = txtRecord;
    }
}
