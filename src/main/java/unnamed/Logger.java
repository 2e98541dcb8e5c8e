package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's logging facade: static calls at each level, formatted with {@link String#format},
 * written to the platform log and handed on to every planted {@link Tree}.
 */
public final class Logger {
    private static final String TAG = "AllConnect";
    private static final List<Tree> trees = new ArrayList<>();

    private Logger() {
    }

    /** A destination for log lines, such as a crash reporter. */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    public static void plant(Tree tree) {
        synchronized (trees) {
            trees.add(tree);
        }
    }

    public static void verbose(String message, Object... args) { write(Log.VERBOSE, null, message, args); }
    public static void d(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    public static void debug(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    public static void log(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    public static void logf(String message, Object... args) { write(Log.DEBUG, null, message, args); }
    public static void i(String message, Object... args) { write(Log.INFO, null, message, args); }
    public static void info(String message, Object... args) { write(Log.INFO, null, message, args); }
    public static void w(String message, Object... args) { write(Log.WARN, null, message, args); }
    public static void warn(String message, Object... args) { write(Log.WARN, null, message, args); }
    public static void warning(String message, Object... args) { write(Log.WARN, null, message, args); }
    public static void e(String message, Object... args) { write(Log.ERROR, null, message, args); }
    public static void error(String message, Object... args) { write(Log.ERROR, null, message, args); }

    public static void debug(Throwable t, String message, Object... args) { write(Log.DEBUG, t, message, args); }
    public static void info(Throwable t, String message, Object... args) { write(Log.INFO, t, message, args); }
    public static void warn(Throwable t, String message, Object... args) { write(Log.WARN, t, message, args); }
    public static void error(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void exception(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }
    public static void logError(Throwable t, String message, Object... args) { write(Log.ERROR, t, message, args); }

    private static void write(int priority, Throwable t, String message, Object... args) {
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException formatError) {
                // A message that is no format string is logged as it stands.
            }
        }
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, text);
        Tree[] planted;
        synchronized (trees) {
            planted = trees.toArray(new Tree[0]);
        }
        for (Tree tree : planted) {
            tree.log(priority, TAG, text, t);
        }
    }
}
