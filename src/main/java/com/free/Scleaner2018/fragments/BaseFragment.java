/*
 * Base for the app's screens: each resume pushes toolbar settings from overridable hooks to the
 * shared controller. An optional banner ad view starts loading once set, and is then paused,
 * resumed and destroyed along with the fragment. The controller must be set through
 * setAppController before the fragment resumes, since onResume calls it without a null check.
 */
package com.free.Scleaner2018.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseFragment extends Fragment {
    private AppController mAppController;
    private AdView mAdView;

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hooks are read on every resume, so a subclass's overrides take effect each time its
        // screen returns to the front.
        getAppController().showToolbar(isNeedToolbar());
        getAppController().setToolbarAction(getToolbarAction());
        getAppController().setToolbarElevation(getToolbarTargetElevation());
        getAppController().setToolbarTitle(getToolbarTitle());
        getAppController().setToolbarSubtitle(getToolbarSubtitle());
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the controller lets delayed callbacks in subclasses see null after destruction
        // and skip their work.
        mAppController = null;
        if (mAdView != null)
            mAdView.destroy();
    }

    public void setAppController(AppController appController) {
        mAppController = appController;
    }

    protected AppController getAppController() {
        return mAppController;
    }

    /**
     * Passing null leaves ad handling off; a non-null view starts loading at once.
     */
    protected void setAdView(AdView adView) {
        mAdView = adView;
        if (mAdView != null)
            initAd();
    }

    protected boolean isNeedToolbar() {
        return true;
    }

    protected AppController.ToolbarAction getToolbarAction() {
        return AppController.ToolbarAction.NONE;
    }

    protected float getToolbarTargetElevation() {
        return getResources().getDimension(R.dimen.panel_elevation);
    }

    protected String getToolbarTitle() {
        return getString(R.string.app_title);
    }

    protected String getToolbarSubtitle() {
        return null;
    }

    private void initAd() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is made visible only after an ad has loaded, so a failed request leaves
                // it as the layout set it.
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
}
