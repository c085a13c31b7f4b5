/*
 * Static checks on the device's network state through Android system services. The class cannot be
 * instantiated and keeps no state, so each call queries the services afresh.
 */
package com.ixrazo.fancywidget.pro.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for the background refresh rules.
 */
public final class ConnectivityHelper {
    /** The broadcast sent when the active network changes. */
    public static final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * Same action string as CONNECTIVITY_CHANGE under a second name.
     */
    public static final String ACTION = CONNECTIVITY_CHANGE;

    private ConnectivityHelper() {
    }

    public static boolean isWifiSupported(Context context) {
        return context.getSystemService(Context.WIFI_SERVICE) != null;
    }

    public static boolean isWifiConnected(Context context) {
        // The result is true only for an active network of Wi-Fi type that is connected. A missing
        // manager or no active network gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
