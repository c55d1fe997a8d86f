/*
 * Checks whether there is an active, connected network, using the system connectivity service
 * through the application object.
 */
package com.lorritra.edu.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorritra.edu.App;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkReceiver {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false, as does a network
        // that is present but not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
