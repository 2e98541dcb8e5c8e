package unnamed;

import java.util.Set;

/**
 * device contains information to obtain control
 */
public interface Device {
    /**
     * Redeclaring toString and equals adds no behaviour. Implementations keep Object's versions
     * unless they override them.
     */
    @Override
    String toString();

    /**
     * compares another to this
     *
     * @param o other object to compare
     *
     * @return yes or not
     */
    @Override
    boolean equals(Object o);

    /**
     * Returns connection address.
     *
     * @return returns current connection address.
     */
    String getAddress();

    /**
     * Returns connection type.
     */
    DeviceType getType();

    /**
     * returns display name
     *
     * @return current display name
     */
    String getDeviceName();

    /**
     * Returns unique id.
     *
     * @return returns current id.
     */
    String getId();

    boolean isConnected();

    boolean isReady();

    void setPassword(String password);

    /**
     * The set of media families this device accepts.
     */
    Set<MediaType2> getSupportedMediaTypes();
}
