package unnamed;

/**
 * Listener that will get common streaming related events
 */
public interface MediaEventListener {
    void onMediaError(Device device, ContextException exception);
    void onMediaProgress(Device device, int progress);
    void onMediaCompleted(Device device);
}
