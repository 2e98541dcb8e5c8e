/*
 * An Android Service that hands its lifecycle callbacks to an AnalyticsServiceDelegate, passing
 * itself in as the ServiceHost. The delegate reaches the Context and stops the service by start id
 * through that host. onCreate, onStartCommand, onDestroy and onBind all go through getDelegate, so
 * whichever callback arrives first creates the delegate. onBind returns null, so clients cannot
 * bind.
 */
package com.ralnedex.android.gms.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.RequiresPermission;

import unnamed.AnalyticsServiceDelegate;

public final class AnalyticsService extends Service implements AnalyticsServiceDelegate.ServiceHost {
    private AnalyticsServiceDelegate delegate;

    /**
     * Creates the delegate lazily on first use and keeps it for the rest of the service's life.
     */
    private AnalyticsServiceDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AnalyticsServiceDelegate(this);
        }

        return delegate;
    }

    @Override
    public boolean stopSelfWithId(int startId) {
        // stopSelfResult stops the service only if startId is the most recent start request, and
        // reports whether it did.
        return stopSelfResult(startId);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        getDelegate();

        return null;
    }

    @Override
    @RequiresPermission(allOf = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"})
    public void onCreate() {
        super.onCreate();
        getDelegate().onCreate();
    }

    @Override
    @RequiresPermission(allOf = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"})
    public void onDestroy() {
        // The delegate is torn down before the framework's own onDestroy runs.
        getDelegate().onDestroy();
        super.onDestroy();
    }

    @Override
    @RequiresPermission(allOf = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        return getDelegate().onStartCommand(intent, flags, startId);
    }
}
