/*
 * Value object for one AirPlay receiver, holding its name, its address, the port of each of the
 * two announced services and the password state. AirPlayResolver builds one per resolved service
 * with the other port set to 0. AirPlayDiscovery later copies a nonzero port onto the first
 * instance seen for an address. Identity depends only on name and address, so changing ports or
 * password does not change equality or hash.
 */
package unnamed;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AirPlayDevice extends BaseDevice {

    private String deviceName;
    private InetAddress inetAddress;
    /**
     * 0 means the _airplay._tcp service has not been seen for this device; it drives
     * getSupportedMediaTypes and the authenticator's choice between a password check and an audio
     * session.
     */
    private int airPlayPort;
    private int raopPort;
    private String password;
    private boolean passwordRequired = false;

    public AirPlayDevice(String deviceName, InetAddress inetAddress, int airPlayPort, int raopPort) {
        if (deviceName == null || inetAddress == null) {
            throw new IllegalArgumentException("AirPlayDevice Invalid arguments.");
        }
        this.deviceName = deviceName;
        this.inetAddress = inetAddress;
        this.airPlayPort = airPlayPort;
        this.raopPort = raopPort;
        this.deviceType = DeviceType.AIRPLAY;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public int getAirPlayPort() {
        return airPlayPort;
    }

    public void setAirPlayPort(int airPlayPort) {
        this.airPlayPort = airPlayPort;
    }

    public int getRaopPort() {
        return raopPort;
    }

    public void setRaopPort(int raopPort) {
        this.raopPort = raopPort;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    @Override
    public boolean isPasswordRequired() {
        return this.passwordRequired;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof AirPlayDevice) {
            if (this == object) {
                isEqual = true;
            } else {
                AirPlayDevice device = (AirPlayDevice)object;
                // Ports and password are left out, so the two records for one receiver, one from
                // each service, compare equal.
                isEqual = new EqualsBuilder().append(this.deviceName, device.deviceName)
                        .append(this.inetAddress, device.inetAddress)
                        .isEquals();
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(deviceName)
                .append(inetAddress)
                .toHashCode();
    }

    @Override
    public String getID() {
        return this.inetAddress.getHostAddress() + ":airplay";
    }

    @Override
    public Set<MediaType2> getSupportedMediaTypes() {
        Set<MediaType2> mediaTypeSet = new HashSet<MediaType2>();
        // A device known only through RAOP offers audio alone; an AirPlay port adds video and
        // image.
        if (this.getAirPlayPort() > 0) {
            mediaTypeSet.add(MediaType2.VIDEO);
            mediaTypeSet.add(MediaType2.IMAGE);
        }

        mediaTypeSet.add(MediaType2.AUDIO);

        return mediaTypeSet;
    }
}
