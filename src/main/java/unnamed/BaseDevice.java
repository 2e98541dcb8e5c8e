/*
 * Abstract device wrapper: subclasses set deviceType and supply equality, ID and supported media
 * types, while password support defaults to not required and setPassword ignores its argument.
 */
package unnamed;

import java.util.Set;

/**
 * The base device class.
 */
public abstract class BaseDevice {

    protected DeviceType deviceType;
    
    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
    
    public boolean isPasswordRequired() {
        return false;
    }
    
    public void setPassword(String password) { }

    public abstract String getID();

    public abstract Set<MediaType2> getSupportedMediaTypes();
}
