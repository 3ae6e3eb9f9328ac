// Stand-in for the carrier's APN library, a device library that can't be had here. It has the
// four members ServiceCaller calls and reports the mobile network as the platform sees it.
package com.vzw.apnlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

public final class VZWAPNLib {
    private final ConnectivityManager connectivity;

    private VZWAPNLib(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static VZWAPNLib getInstance(Context context) {
        return new VZWAPNLib(context);
    }

    public int startUsingNetworkFeature() {
        return isConnected() ? 0 : -1;
    }

    public boolean isConnected() {
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    public boolean requestRouteToHost(InetAddress address) {
        return address != null && isConnected();
    }
}
