/*
 * Stand-in for the ad library's AdListener (not served by any registry reached here): the one
 * callback this app uses, told when an ad has loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
