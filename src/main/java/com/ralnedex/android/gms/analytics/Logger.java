/*
 * Deprecated logging contract with verbose, info and warning outputs and a level query.
 */
package com.ralnedex.android.gms.analytics;

@Deprecated
public interface Logger {
    @Deprecated
    void logVerbose(String msg);

    @Deprecated
    void logInfo(String msg);

    @Deprecated
    void logWarning(String msg);

    @Deprecated
    int getLogLevel();

    @Deprecated
    class LogLevel {

    }
}
