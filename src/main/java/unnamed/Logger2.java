package unnamed;

/**
 * A logger with its own tag, for the cast classes; writes through {@link Logger}.
 */
public class Logger2 {
    private String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void log(String message, Object... args) {
        Logger.debug(tag + ": " + message, args);
    }

    public void log(Throwable t, String message, Object... args) {
        Logger.debug(t, tag + ": " + message, args);
    }

    public void e(String message, Throwable t) {
        Logger.error(t, tag + ": " + message);
    }

    public void error(Throwable t, String message, Object... args) {
        Logger.error(t, tag + ": " + message, args);
    }
}
