package unnamed;

/**
 * Abstract factory for acquiring content manager
 */
public abstract class ContentManagerFactory {

    private static volatile ContentManagerFactory INSTANCE;

    /**
     * Acquire content manager implementation. If none has been set yet, the default
     * implementation class is loaded first so that it can register itself.
     *
     * @return implementation of content manager
     */
    public static ContentManagerFactory getInstance() {
        // The volatile field is read once so that the null check and the return agree.
        ContentManagerFactory result = INSTANCE;
        if (result == null) {
            try {
                // Initialising the class runs its static code, which is expected to call
                // setInstance. If it does not, or if loading fails (which is logged), null is
                // returned.
                Class.forName(MediaServerScanner.class.getName(), true, MediaServerScanner.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            result = INSTANCE;
        }

        return result;
    }

    /**
     * Sets the content manager factory implementation for the whole system. It can be set only once.
     *
     * @param newInstance The new content manager factory implementation.
     */
    public static void setInstance(ContentManagerFactory newInstance) {
        if (INSTANCE != null) {
            throw new IllegalStateException();
        }
        INSTANCE = newInstance;
    }

    protected abstract MediaServerScanner createManager(Device device, MediaStatusListener listener);

}
