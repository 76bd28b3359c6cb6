/*
 * Part of the ad library stand-in: answers a load with "loaded" while the device has a connected
 * network, else with a network error, on the main thread, as the real library reports its
 * callbacks there. No ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

class Ads {
    static void load(Context context, final AdListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (connected)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
