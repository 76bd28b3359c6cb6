/*
 * Shows the apps whose cache can be cleared, a half-circle gauge and a button that starts the
 * boost. onResume takes the controller's app list and keeps each app that is not ignored and has a
 * countable cache size. It hands that list to an adapter that is built once and then reused, and
 * refreshApps recounts the labels whenever an app is checked. The gauge value comes from the
 * arguments on the first view creation. When the view is created again, onResume works the value
 * out again on a worker thread and animates the gauge from the old value to the new one.
 */
package com.free.Scleaner2018.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.adapters.AppCacheAdapter;
import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.Permissions;
import com.free.Scleaner2018.classes.Utils;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.List;

public class MainScreenFragment extends BaseFragment {

    /**
     * Bundle key that newInstance writes and the first onCreateView reads back as the starting
     * gauge value.
     */
    private static final String ARG_SLOW_OPTIMAL_VALUE = "ARG_SLOW_OPTIMAL_VALUE";

    private DecoView mGaugeView;
    private TextView mSlowingApps;
    private RecyclerView mAppList;
    private Button mSpeedUpButton;
    private TextView mEmptyText;
    private AppCacheAdapter mAppListAdapter;
    /**
     * The apps listed now, which the adapter's check callback recounts.
     */
    private List<AppInfo> mApps;

    /**
     * Tells the first view creation, which takes the value from the arguments, apart from later
     * ones, which ask for it to be worked out again.
     */
    private boolean mShowed = false;
    /**
     * Gauge target on the gauge's 0..100 scale, and the value that next() passes to startBoost.
     */
    private int mSlowOptimalValue;
    /**
     * Set by every view creation after the first; only an onResume that finds at least one app
     * uses it and clears it.
     */
    private boolean mRecalculateSlowOptimalValue;

    /**
     * The value travels in the fragment's arguments Bundle rather than in a field, so onCreateView
     * can read it back from there.
     */
    public static MainScreenFragment newInstance(int slowOptimalValue) {
        MainScreenFragment fragment = new MainScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SLOW_OPTIMAL_VALUE, slowOptimalValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);
        mGaugeView = v.findViewById(R.id.dvGauge);
        mSlowingApps = v.findViewById(R.id.tvApps);
        mAppList = v.findViewById(R.id.rvAppList);
        mSpeedUpButton = v.findViewById(R.id.btSpeedUp);
        mEmptyText = v.findViewById(R.id.tvEmpty);

        AdView adView = v.findViewById(R.id.adView);

        mAppList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAppList.setHasFixedSize(true);

        mSpeedUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // On the first view creation the value comes from the arguments; later ones keep the
        // current value and flag it to be worked out again in onResume.
        if (!mShowed) {
            mSlowOptimalValue = getArguments().getInt(ARG_SLOW_OPTIMAL_VALUE);
            mShowed = true;
        } else {
            mRecalculateSlowOptimalValue = true;
        }

        // The adapter is a field set in onResume and outlives the view, so a recreated
        // RecyclerView gets it back before onResume, check states included.
        if (mAppListAdapter != null) {
            mAppList.setAdapter(mAppListAdapter);
        }

        adView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_gradient_end));
        setAdView(adView);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        final List<AppInfo> allApps = getAppController().getAppList();
        if (allApps != null) {
            // With the internal-cache permission an app counts by its total cache size; without
            // it, only external cache counts. For example, an app with 0 external and 5 MB total
            // cache is listed only when the permission is granted.
            final boolean canCleanInternalCache = Permissions.canCleanInternalCache(getContext());
            final List<AppInfo> apps = Lists.newArrayList(Iterators.filter(allApps.iterator(),
                    new Predicate<AppInfo>() {

                @Override
                public boolean apply(AppInfo input) {

                    return (canCleanInternalCache ? input.getTotalCacheSize() :
                            input.externalCacheSize) > 0 && !input.ignored;
                }
            }));
            mApps = apps;

            // Reusing the adapter keeps one listener, which reads the mApps field, so later checks
            // count the newest list.
            if (mAppListAdapter != null) {
                mAppListAdapter.replaceAll(apps);
                mAppListAdapter.notifyDataSetChanged();
            } else {
                mAppListAdapter = new AppCacheAdapter(getContext(), apps, new AppCacheAdapter.AppCacheAdapterListener() {

                    @Override
                    public void onAppCheck(AppInfo app, boolean check) {
                        // The flag is stored on the shared AppInfo, and that is what refreshApps
                        // sums.
                        app.doClear = check;
                        refreshApps(mApps);
                    }

                    @Override
                    public void onAppLongClick(AppInfo app) {
                        // A long press opens the system app-details screen for the package named
                        // by app.name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse(String.format("package:%s", app.name));
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

                mAppList.setAdapter(mAppListAdapter);
            }

            // Runs on every resume, so the labels and the button match the filtered list even when
            // it is empty.
            refreshApps(apps);

            // With apps to show, the gauge rises from 0 to the current value; with none, it fills
            // to 100. The recalculation is skipped while the list is empty, and the flag stays set
            // until the list has apps.
            if (apps.size() > 0) {
                showGauge(0, mSlowOptimalValue);

                if (mRecalculateSlowOptimalValue) {
                    // The new value is computed from the unfiltered list, ignored apps included.
                    recalculateSlowOptimalValue(allApps);
                    mRecalculateSlowOptimalValue = false;
                }
            } else {
                showGauge(0, 100);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_screen, menu);
        // The gift item is forced visible whatever the menu resource sets.
        menu.findItem(R.id.action_gift).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected AppController.ToolbarAction getToolbarAction() {

        return AppController.ToolbarAction.OPTIONS;
    }

    @Override
    protected float getToolbarTargetElevation() {
        return 0;
    }

    /**
     * Computes the value off the main thread and posts it back. The gauge animates from the old
     * mSlowOptimalValue, and only then is the field replaced, so the next boost uses the new
     * value.
     */
    private void recalculateSlowOptimalValue(final List<AppInfo> allApps) {
        new Thread() {

            public void run() {

                final int newValue = Utils.calculateSlowOptimalValue(getContext(), allApps);
                // A null activity means the fragment is no longer attached, and the result is
                // dropped.
                Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            // The fragment may have been detached since the activity was read.
                            if (!isAdded())
                                return;
                            showGauge(mSlowOptimalValue, newValue);
                            mSlowOptimalValue = newValue;
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Every listed app is counted, but only checked ones (doClear) add to the size and enable the
     * button. For example, with three apps listed and two checked at 2 MB and 3 MB, the text
     * counts 3 apps and the button shows the size for 5 MB. With none checked, totalSize stays 0,
     * so the plain label shows and the button is disabled.
     */
    private void refreshApps(List<AppInfo> apps) {

        int appCount = 0;
        int checkedAppCount = 0;
        long totalSize = 0;

        boolean canCleanInternalCache = Permissions.canCleanInternalCache(getContext());

        for (AppInfo app : apps) {
            appCount++;

            if (app.doClear) {
                checkedAppCount++;
                // The same permission test as the onResume filter, so the summed size matches the
                // size that got the app listed.
                totalSize += canCleanInternalCache ? app.getTotalCacheSize() : app.externalCacheSize;
            }
        }

        mSlowingApps.setVisibility(apps.size() > 0 ? View.VISIBLE : View.GONE);
        mEmptyText.setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
        mSpeedUpButton.setVisibility(apps.size() > 0 ? View.VISIBLE : View.GONE);

        if (appCount > 0) {
            // The count picks the plural form and is also formatted into the text.
            mSlowingApps.setText(Html.fromHtml(getResources()
                    .getQuantityString(R.plurals.n_apps_are_slowing, appCount, appCount)));
            mSlowingApps.setVisibility(View.VISIBLE);
        } else {
            mSlowingApps.setVisibility(View.GONE);
        }

        if (totalSize > 0) {
            String bytes = getString(R.string.bytes);
            String kb = getString(R.string.kb);
            String mb = getString(R.string.mb);
            String gb = getString(R.string.gb);

            // The unit labels are passed in from resources so that Utils can pick one for the byte
            // total.
            mSpeedUpButton.setText(getString(R.string.speed_up_size, Utils.getSizeText(
                    totalSize, bytes, kb, mb, gb)));
        } else {
            mSpeedUpButton.setText(R.string.speed_up);
        }

        mSpeedUpButton.setEnabled(checkedAppCount > 0);
    }

    /**
     * Rebuilds the gauge on every call; deleteAll stops series from piling up on repeated calls.
     * There are three series over a 180-degree arc: a grey track drawn full at 100, a line arc and
     * a double-width point. The arc and the point both start at lastValue and move to value over
     * 3000 ms.
     */
    private void showGauge(int lastValue, int value) {
        mGaugeView.deleteAll();
        mGaugeView.configureAngles(180, 0);

        float lineWidth = getResources().getDimensionPixelSize(R.dimen.gauge_line_width);

        mGaugeView.addSeries(new SeriesItem.Builder(ContextCompat.getColor(
                getContext(), R.color.gauge_back_color))
                .setRange(0, 100, 100)
                .setLineWidth(lineWidth)
                .setInterpolator(new BounceInterpolator())
                .build());

        int scanItemIndex = mGaugeView.addSeries(new SeriesItem.Builder(
                ContextCompat.getColor(getContext(), R.color.gauge_color))
                .setRange(0, 100, lastValue)
                .setLineWidth(lineWidth)
                .setInterpolator(new BounceInterpolator())
                .build());

        int scanPointItemIndex = mGaugeView.addSeries(new SeriesItem.Builder(
                ContextCompat.getColor(getContext(), R.color.gauge_color))
                .setRange(0, 100, lastValue)
                .setLineWidth(2 * lineWidth)
                .setInterpolator(new BounceInterpolator())
                .setDrawAsPoint(true)
                .build());

        // Both events share the target and the duration, so the point stays on the tip of the arc
        // as it moves.
        mGaugeView.addEvent(new DecoEvent.Builder(value).setIndex(scanItemIndex).
                setDuration(3000).build());

        mGaugeView.addEvent(new DecoEvent.Builder(value).setIndex(scanPointItemIndex).
                setDuration(3000).build());
    }

    /**
     * Passes the gauge value that is current at the moment of the tap.
     */
    private void next() {
        getAppController().startBoost(mSlowOptimalValue);
    }
}
