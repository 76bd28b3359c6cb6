/*
 * Sets up app-wide state when the process starts: it initialises the PrefManager singleton and,
 * only before Lollipop, tints two drawables with brand colours. It also creates the single
 * analytics Tracker lazily and hands it to activities through getTracker.
 */
package com.free.Scleaner2018;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.free.Scleaner2018.classes.PrefManager;
import com.free.Scleaner2018.classes.Versions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class OrangeCleanerApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so PrefManager is ready before
        // any screen uses it.
        PrefManager.initInstance(this);
        if (!Versions.isLollipop()) {
            int color = ContextCompat.getColor(this, R.color.text_alt);
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_perm_media_black_48dp, getTheme());
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), color);
            color = ContextCompat.getColor(this, R.color.brand_color1);
            drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stars_black_36dp, getTheme());
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), color);
        }
    }

    /**
     * Being synchronized means concurrent first calls create just one Tracker. Every later call
     * returns that same instance.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            mTracker = ga.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
