/*
 * Tells whether the device has a connected network, from the system ConnectivityManager.
 */
package com.belvanex.xyzprinthub.webapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network right now by asking the system connectivity
 * service for its active network on each call to isConnected; nothing is cached between calls.
 */
public class NetworkManager {

    private Context mContext;

    public NetworkManager(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
