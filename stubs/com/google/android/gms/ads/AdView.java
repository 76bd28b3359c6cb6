/*
 * Stand-in for the ad library's banner AdView: a plain view that layouts hold. loadAd reports
 * onAdLoaded (onAdFailedToLoad without a network) to its listener on the main thread; no ad
 * network is reached and nothing is drawn but the background the app gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Ads.load(getContext(), mAdListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
