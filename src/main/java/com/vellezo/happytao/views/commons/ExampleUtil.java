/*
 * Reports whether the device has an active network in the connected state, using the system
 * connectivity service.
 */
package com.vellezo.happytao.views.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {
    /** True when a network is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which reads as not connected.
        return info != null && info.isConnected();
    }
}
