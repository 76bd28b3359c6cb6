/*
 * Stand-in for the ad library's InterstitialAd: loadAd reports onAdLoaded (onAdFailedToLoad
 * without a network) on the main thread and show only logs that the ad unit was shown. No ad
 * network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Ads.load(mContext, mAdListener);
    }

    public void show() {
        Log.i("Ads", "Interstitial shown: " + mAdUnitId);
    }
}
