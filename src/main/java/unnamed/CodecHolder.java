package unnamed;

public abstract class CodecHolder {
    private static volatile CodecHolder instance;

    protected abstract PlaybackSource createPlayer() throws ContextException;

    public static CodecHolder getInstance() {
        // The volatile field is read once, so the null check and the return see the same value.
        CodecHolder ci = instance;
        if (ci == null) {
            // Not registered yet; initialize UpnpHelper so that an instance can be registered
            try {
                Class.forName(UpnpHelper.class.getName(), true, UpnpHelper.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            ci = instance;
        }
        // Null when initializing UpnpHelper registered no instance.
        return ci;
    }

    /**
     * Registers the single instance. It can be set only once.
     *
     * @param codecInstance         The new instance
     */
    public static void setInstance(CodecHolder codecInstance) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = codecInstance;
    }
}
