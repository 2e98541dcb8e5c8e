package unnamed;

/**
 * Holds the single system-wide SessionFactory, which can be set only once.
 */
public abstract class SessionFactory {

    private static volatile SessionFactory INSTANCE;

    /**
     * Acquire session factory implementation. If none has been set yet, the default
     * implementation class is loaded first so that it can register itself.
     *
     * @return implementation of session factory.
     */
    public static SessionFactory getInstance() {
        SessionFactory result = INSTANCE;
        if (result == null) {
            try {
                // Initialising UpnpHelper lets its static code register an implementation. Null is
                // returned if none registers or if loading fails, which is only logged.
                Class.forName(UpnpHelper.class.getName(), true, UpnpHelper.class.getClassLoader());
            } catch (Exception e) {
                Logger.error("Error: " + e.getMessage());
            }
            result = INSTANCE;
        }

        return result;
    }

    /**
     * Sets the session factory implementation for the whole system. It can be set only once.
     *
     * @param newInstance The new session factory implementation.
     */
    public static void setInstance(SessionFactory newInstance) {
        if (INSTANCE != null) {
            throw new IllegalStateException();
        }
        INSTANCE = newInstance;
    }

    /**
     * Create a session.
     */
    protected abstract PlaybackSource createSession() throws ContextException;
}
