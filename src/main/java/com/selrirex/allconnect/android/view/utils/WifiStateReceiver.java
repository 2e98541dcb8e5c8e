/*
 * Turns connectivity broadcasts into calls on one listener supplied at construction. Each
 * CONNECTIVITY_ACTION intent is checked in order. A non-Wi-Fi network type reports an error and
 * stops. Otherwise, missing connectivity, a failover flag or the active network's state picks the
 * callback. Intents with other actions are ignored.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.Logger;
import unnamed.WifiException;

public class WifiStateReceiver extends BroadcastReceiver {


    private final WifiStateListener listener;

    public WifiStateReceiver(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // When the type extra is missing it falls back to TYPE_DUMMY, which is not TYPE_WIFI,
            // so such intents are treated as no Wi-Fi.
            int connectionType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_DUMMY);
            if (connectionType != ConnectivityManager.TYPE_WIFI) {
                Logger.log("No wifi, connectionType=%d", connectionType);
                listener.onError(new WifiException(WifiException.Reason.WIFI_NOT_ENABLED));
                return;
            }

            // No connectivity is checked before failover, so an intent carrying both flags only
            // reports the error.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Logger.log("No connectivity");
                listener.onError(new WifiException(WifiException.Reason.WIFI_NOT_CONNECTED));
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
                Logger.log("Failover");
                listener.onFailover();
            } else {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                // If the system service is unavailable, nothing is reported.
                if (cm == null)
                    return;

                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    // A connected network also counts as connected-or-connecting, so it fires
                    // onConnecting and then onConnected. A network that is still connecting fires
                    // only onConnecting, and a null active network fires nothing.
                    if (ni.isConnectedOrConnecting()) {
                        Logger.log("Connecting");
                        listener.onConnecting();
                    }
                    if (ni.isConnected()) {
                        Logger.log("Connected");
                        listener.onConnected();
                    }
                }
            }
        }
    }


    /**
     * Each broadcast leads to one onError, one onFailover, or up to two state calls, never a mix
     * of these.
     */
    public interface WifiStateListener {
        void onError(WifiException e);

        void onConnected();

        void onConnecting();

        void onFailover();
    }
}
