package unnamed;

/**
 * Listen media cast status
 */
public interface MediaStatusListener {
    /**
     * Status changes include the device and its current position.
     */
    void onStatusChanged(Device device, int currentPosition);
    void onItemLoaded(Device device);

}
