/*
 * Reports whether the device's active network is connected, for the version check and
 * NetworkChangeReceiver; a missing ConnectivityManager and no active network both count as
 * offline.
 */
package com.appnext.softwareupdateapi.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the version check: requests are made only while connected.
 */
public class ServicesUtils {

    private final Context context;

    public ServicesUtils(Context context) {
        this.context = context;
    }

    /**
     * True when there is an active network and it is connected.
     */
    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected stays false while a network is still connecting.
        return info != null && info.isConnected();
    }
}
