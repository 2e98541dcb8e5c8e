/*
 * Contract for turning a thrown exception and its thread name into a description string.
 */
package com.ralnedex.android.gms.analytics;

public interface ExceptionParser {
    String parseException(String threadName, Throwable throwable);
}
