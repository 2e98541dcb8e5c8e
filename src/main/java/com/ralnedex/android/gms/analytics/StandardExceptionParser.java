/*
 * Builds short exception descriptions for analytics. The constructor records a set of package
 * prefixes from the given names plus the app's own package. parseException first follows the cause
 * chain to the root throwable. It then picks the first stack frame whose class starts with a
 * recorded prefix, falling back to the top frame. The result is the simple exception name,
 * optionally that frame's class, method and line, and the thread name.
 */
package com.ralnedex.android.gms.analytics;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class StandardExceptionParser implements ExceptionParser {
    /**
     * Kept sorted, so a shorter prefix is visited before the longer names that extend it.
     */
    private final TreeSet<String> packagePrefixes = new TreeSet<>();

    public StandardExceptionParser(Context ctx, Collection<String> packages) {
        loadPackages(ctx, packages);
    }

    @Override
    public String parseException(String threadName, Throwable throwable) {
        // getCause is pure, so both calls return the same root throwable.
        return buildDescription(getCause(throwable),
                findAppElement(getCause(throwable)), threadName);
    }

    protected String buildDescription(Throwable throwable, StackTraceElement element, String s) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(throwable.getClass().getSimpleName());

        if (element != null) {
            String className = element.getClassName();
            String packageAndClassName[] = className.split("\\.");
            String classSimpleName = "unknown";

            if (packageAndClassName != null && packageAndClassName.length > 0) {
                classSimpleName = packageAndClassName[packageAndClassName.length - 1];
            }

            String method = element.getMethodName();
            int lineNumber = element.getLineNumber();

            stringBuilder.append(String.format(" (@%s:%s:%s)", classSimpleName, method, lineNumber));
        }

        if (s != null) {
            stringBuilder.append(String.format(" {%s}", s));
        }

        return stringBuilder.toString();
    }

    /**
     * Replaces any earlier prefixes. A name already covered by a stored prefix is skipped: with
     * "com.a" stored, "com.a.b" is not added. A stored prefix that extends the new name is
     * removed: with "com.a" stored, adding "com" removes "com.a" and stores "com".
     */
    public void loadPackages(Context ctx, Collection<String> packageNames) {
        packagePrefixes.clear();

        Set<String> packagePrefixesSet = new HashSet<>();

        if (packageNames != null) {
            packagePrefixesSet.addAll(packageNames);
        }

        if (ctx != null) {
            packagePrefixesSet.add(ctx.getApplicationContext().getPackageName());
        }

        for (String packageName : packagePrefixesSet) {
            boolean addedClassName = false;
            Iterator<String> iterator = packagePrefixes.iterator();

            // The scan goes on past stored prefixes that cover the name and stops at the first one
            // that does not. That removal happens just before the break, so the iterator is not
            // used again after the set changes.
            while (iterator.hasNext()) {
                String packagePrefix = iterator.next();

                if (packageName.startsWith(packagePrefix)) {
                    addedClassName = true;
                    continue;
                }

                if (packagePrefix.startsWith(packageName)) {
                    packagePrefixes.remove(packagePrefix);
                }

                break;
            }

            if (addedClassName) {
                continue;
            }

            packagePrefixes.add(packageName);
        }
    }

    // Returns the first frame from one of the known packages, or else the top frame.
    protected StackTraceElement findAppElement(Throwable throwable) {
        StackTraceElement stackTrace[] = throwable.getStackTrace();
        StackTraceElement stackTraceElement = null;

        // A null or empty stack trace returns null, and buildDescription then leaves out the
        // location.
        if (stackTrace != null) {
            if (stackTrace.length != 0) {
                StackTraceElement[] elements = stackTrace;
                int length = elements.length;

                for (int i = 0; i < length; ++i) {
                    stackTraceElement = elements[i];

                    String className = stackTraceElement.getClassName();
                    Iterator<String> iterator = packagePrefixes.iterator();

                    while (iterator.hasNext()) {
                        if (className.startsWith(iterator.next())) {
                            return stackTraceElement;
                        }
                    }
                }

                stackTraceElement = stackTrace[0];
            }
        }

        return stackTraceElement;
    }

    /**
     * Walks to the last throwable in the cause chain; a throwable with no cause is returned as is.
     */
    protected Throwable getCause(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }

        return throwable;
    }
}
