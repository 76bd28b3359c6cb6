/*
 * Part of the ad library stand-in: answers every load with "loaded" on the main thread, as the
 * real library reports its callbacks there. No ad network is reached.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class Ads {
    static void load(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }
}
