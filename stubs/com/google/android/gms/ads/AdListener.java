/*
 * Stand-in for the ad library's AdListener (not served by any registry reached here): the
 * callbacks this app uses, told when an ad has loaded or has failed to load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
