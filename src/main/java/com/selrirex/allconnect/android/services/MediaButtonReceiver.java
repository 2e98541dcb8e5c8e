package com.selrirex.allconnect.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for media button broadcasts. Received broadcasts are ignored.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Does nothing on purpose. Every media button broadcast is dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
