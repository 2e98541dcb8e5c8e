// Stand-in for the vendor SDK's Status (a result code with an optional message and resolution).
package com.ralnedex.android.gms.common.api;

import android.app.PendingIntent;

import unnamed.Result;

public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** True when the code means success (0 or below). */
    public boolean iB() {
        return statusCode <= 0;
    }

    public boolean isSuccess() {
        return iB();
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
