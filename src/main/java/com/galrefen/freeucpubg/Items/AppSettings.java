package com.galrefen.freeucpubg.Items;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App-wide helpers.
 */
public class AppSettings {

    /**
     * The class is never instantiated; its helper is static.
     */
    private AppSettings() {

    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
