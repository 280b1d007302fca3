/*
 * Answers connectivity questions from the ConnectivityManager taken once in the constructor: is an
 * active network connected, and is that network Wi-Fi. A null manager or no active network reads
 * as not connected.
 */
package com.evneren.gugu.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private final ConnectivityManager mConnectivityManager;

    public NetworkUtils(Context context) {
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wi-Fi counts only when the active network is also connected, so a Wi-Fi network still
     * connecting gives false.
     */
    public boolean isWIFI(){
        boolean ret = false;
        if(hasNetworkConnected()){
            NetworkInfo networkInfo = getNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean hasNetworkConnected() {

        NetworkInfo info = getNetworkInfo();
        return info != null && info.isConnected();
    }

    private NetworkInfo getNetworkInfo() {
        NetworkInfo networkInfo = null;
        if (mConnectivityManager != null) {
            networkInfo = mConnectivityManager.getActiveNetworkInfo();
        }
        return networkInfo;
    }
}
