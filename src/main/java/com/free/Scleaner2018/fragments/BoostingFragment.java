/*
 * Runs the cleaning step: on first resume it picks the apps with cache to clear, kills their
 * background processes and deletes their caches on a background task, while a half-circle gauge
 * climbs from the starting percent to full. Progress flows from BoostTask through publishProgress
 * to BoostAnimation.progress on the main thread. The task caps its own reports at 99 so that only
 * onPostExecute sends 100, and the animation for 100 calls next, which hides the progress panel
 * and asks the controller to show the results screen. The cleared size and computed percent are
 * stored in the animation by the task before it returns and read back in end.
 */
package com.free.Scleaner2018.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.free.Scleaner2018.R;
import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.FileFinder;
import com.free.Scleaner2018.classes.Permissions;
import com.free.Scleaner2018.classes.Utils;
import com.free.Scleaner2018.classes.Vars;
import com.free.Scleaner2018.interfaces.AppController;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BoostingFragment extends BaseFragment {
    /**
     * Argument key for the gauge's starting fill, a percent from 0 to 100.
     */
    private static final String ARG_START_PERCENT = "ARG_START_PERCENT";
    private DecoView mGaugeView;
    private View mProgressPanel;
    private ProgressBar mProgressBar;
    private BoostAnimation mBoostAnimation;
    private BoostTask mBoostTask;

    public BoostingFragment() {
    }

    public static BoostingFragment newInstance(int startPercent) {
        BoostingFragment fragment = new BoostingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_START_PERCENT, startPercent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boosting, container, false);

        mGaugeView = view.findViewById(R.id.dvGauge);
        mProgressPanel = view.findViewById(R.id.pnProgress);
        mProgressBar = view.findViewById(R.id.pbProgress);

        // The starting percent only sets where the arc begins; later progress is scaled into the
        // span left up to 100.
        int startPercent = getArguments().getInt(ARG_START_PERCENT);
        mBoostAnimation = new BoostAnimation(mGaugeView, mProgressBar, startPercent);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBoostTask != null)
            mBoostTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps a resume after a pause from starting a second run; the task is only
        // cancelled when the fragment is destroyed.
        if (mBoostTask == null) {
            List<AppInfo> appList = getAppController().getAppList();
            if (appList != null) {
                // Choose apps, which need to boost
                final boolean canCleanInternalCache = Permissions.canCleanInternalCache(getContext());
                appList = Lists.newArrayList(Iterators.filter(appList.iterator(), new Predicate<AppInfo>() {
                    @Override
                    public boolean apply(AppInfo app) {
                        // With permission to clear internal caches the total cache size counts,
                        // otherwise only the external cache. Apps that are ignored, not marked to
                        // clear or have nothing to clear are left out.
                        long cacheSize = canCleanInternalCache?app.getTotalCacheSize():app.externalCacheSize;
                        return cacheSize > 0 && !app.ignored && app.doClear;
                    }
                }));

                // An empty list still runs the task, which then reports a 100 percent result with
                // nothing cleaned.
                startBoost(appList);
            }
        }
    }

    @Override
    protected float getToolbarTargetElevation() {
        return 0f;
    }

    private void startBoost(List<AppInfo> appList) {
        if (mBoostTask != null)
            mBoostTask.cancel(true);

        Utils.showAnimated(mProgressPanel, 2000, 500);
        // The gauge is reset before the task can publish anything, so early values are buffered
        // rather than lost.
        mBoostAnimation.prepare();

        AppInfo[] apps = new AppInfo[appList.size()];
        appList.toArray(apps);
        mBoostTask = new BoostTask();
        mBoostTask.execute(apps);
    }

    /**
     * Waits 500 ms, the same 500 passed to the hide, then checks the controller again because the
     * fragment may have been destroyed meanwhile.
     */
    private void next(final long cleanedSize, final int fasterPercent) {
        Utils.hideAnimated(mProgressPanel, 500);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppController controller = getAppController();
                if (controller != null)
                    controller.showFinishWithResults(cleanedSize, fasterPercent);
            }
        }, 500L);
    }

    /**
     * Takes the apps as varargs, publishes integer percents and returns true on a full run. The
     * counters are instance fields so the binder callbacks below can update them.
     */
    private class BoostTask extends AsyncTask<AppInfo, Integer, Boolean> {
        private int mAppCleared = 0;
        private long mTotalSize;
        private long mCleanedSize = 0;

        @Override
        protected Boolean doInBackground(final AppInfo... params) {
            // A cancelled run stops at the next of these checks. AsyncTask then calls onCancelled
            // instead of onPostExecute, so the gauge never reaches 100.
            if (isCancelled())
                return null;

            Context context = getContext();
            PackageManager pm = context.getPackageManager();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String extStorageState = Environment.getExternalStorageState();

            // The hidden deleteApplicationCacheFiles method is looked up by reflection only when
            // internal cache cleaning is allowed. If it stays null, the work goes to the direct
            // file deletion further down.
            Method deleteApplicationCacheFilesMethod = null;
            try {
                if (Permissions.canCleanInternalCache(getContext()))
                 deleteApplicationCacheFilesMethod = pm.getClass().
                        getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
            } catch (NoSuchMethodException e) {
                // Method not found
                Log.e(Vars.TAG, "Can't find method deleteApplicationCacheFiles in PackageManager", e);
            }

            // Kill background processes of the apps
            for (AppInfo app : params)
                am.killBackgroundProcesses(app.name);

            if (isCancelled())
                return null;

            // The reflection path adds the full cache size of every app to the total and the size
            // of each successful app to the cleaned amount.
            mTotalSize = mCleanedSize = 0;
            boolean exceptionOnDeleteApplicationCacheFiles = false;

            // First trying to clear cache via method deleteApplicationCacheFiles.
            if (deleteApplicationCacheFilesMethod != null) {
                try {
                    mAppCleared = 0;
                    // One count per app. Each count is released either by the package manager's
                    // callback or by the catch blocks when the call itself fails, so await below
                    // returns once every app is accounted for. Example: 3 apps with one failing
                    // invoke leave two counts for the callbacks.
                    final CountDownLatch countDownLatch = new CountDownLatch(params.length);
                    for (final AppInfo app : params) {
                        mTotalSize += app.getTotalCacheSize();
                        try {
                            deleteApplicationCacheFilesMethod.invoke(pm, app.name, new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(String s, boolean success) throws RemoteException {
                                    // Callbacks may arrive on other threads, so counter updates
                                    // are serialized on the params array. A failed removal still
                                    // releases the latch but adds nothing.
                                    if (success)
                                        synchronized (params) {
                                            mCleanedSize += app.getTotalCacheSize();
                                            // Example: with 3 apps the second success gives
                                            // round(66.7) = 67; the third gives 100, which min
                                            // cuts to 99.
                                            int progress = Math.round(100.0f * (++mAppCleared) / params.length);
                                            publishProgress(Math.min(progress, 99));
                                        }

                                    synchronized (countDownLatch) {
                                        countDownLatch.countDown();
                                    }
                                }
                            });
                        } catch (InvocationTargetException e) {
                            Log.e(Vars.TAG, String.format("Can't clear cache of %s package", app.name), e);
                            // A single failed app also sends every app through the direct deletion
                            // pass below.
                            exceptionOnDeleteApplicationCacheFiles = true;
                            // No callback will come for this app
                            countDownLatch.countDown();
                        } catch (IllegalAccessException e) {
                            Log.e(Vars.TAG, String.format("Can't clear cache of %s package", app.name), e);
                            exceptionOnDeleteApplicationCacheFiles = true;
                            // No callback will come for this app
                            countDownLatch.countDown();
                        }
                    }

                    // Blocks the background thread until every app has a callback or an error. An
                    // interrupt ends the wait and also leads to the direct pass.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Log.e(Vars.TAG, "Can't clear cache", e);
                    exceptionOnDeleteApplicationCacheFiles = true;
                }
            }

            if (isCancelled())
                return null;

            // If can't clear cache via method deleteApplicationCacheFiles (not found or access denied)
            // we can try clear caches directly
            if ((deleteApplicationCacheFilesMethod == null || exceptionOnDeleteApplicationCacheFiles) &&
                    Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    File externalDataDir;
                    try {
                        // The folder two levels above this app's external files directory is taken
                        // as holding one directory per package, and each app's cache is looked for
                        // at that folder plus the package name plus "cache". Any failure here
                        // returns before setResults, so end later passes 0 cleaned and 0 percent.
                        externalDataDir = externalFilesDir.getParentFile().getParentFile();
                    } catch (Exception e) {
                        Log.e(Vars.TAG, "There's an exception while getting whole cache path", e);
                        return null;
                    }

                    if (externalDataDir != null) {
                        FileFinder finder = new FileFinder(true);

                        for (int i = 0; i < params.length; i++) {
                            AppInfo app = params[i];

                            try {
                                File appCache = new File(String.format("%s%s%s%s%s", externalDataDir.getPath(),
                                        File.separator, app.name, File.separator, "cache"));

                                if (appCache.isDirectory() && appCache.exists()) {
                                    List<File> foundFiles = finder.findAll(appCache.getPath());

                                    // Walks the found list from last to first. A directory deletes
                                    // only once it is empty, so entries listed later are removed
                                    // before earlier ones are tried, and entries already gone are
                                    // skipped.
                                    for (int fileIndex = foundFiles.size()-1; fileIndex >= 0; fileIndex--) {
                                        File file = foundFiles.get(fileIndex);
                                        if (!file.exists())
                                            continue;

                                        if (file.isFile()) {
                                            long fileSize = file.length();
                                            // The first pass, when it ran, has already put every
                                            // app's cache in the total.
                                            if (deleteApplicationCacheFilesMethod == null)
                                                mTotalSize += fileSize;
                                            // Only files count toward the sizes. A file that fails
                                            // to delete adds to the total but not to the cleaned
                                            // size, which lowers the percent.
                                            if (file.delete())
                                                mCleanedSize += fileSize;
                                        } else
                                            file.delete();
                                    }
                                }
                            } catch (Exception e) {
                                // An error with one app is logged and the loop moves on, still
                                // reporting progress for that app.
                                Log.e(Vars.TAG, String.format("There's an exception while getting cache of %s package and deleting files", app.name), e);
                            }

                            // Progress here counts apps visited, not bytes; with 4 apps it gives
                            // 25, 50, 75, then 100 capped to 99.
                            int progress = Math.round(100.0f * (i + 1) / params.length);
                            publishProgress(Math.min(progress, 99));
                        }
                    }
                }
            }

            if (isCancelled())
                return null;

            // The product 100 times cleaned is computed in long before the integer division, so
            // rounding sees an already-truncated value. For example, 300 of 400 bytes gives 30000
            // / 400 = 75; with nothing found the result is 100.
            int fasterPercent = mTotalSize > 0? Math.round(100*mCleanedSize/mTotalSize): 100;
            // Stored now and read on the main thread when the final gauge animation ends.
            mBoostAnimation.setResults(mCleanedSize, fasterPercent);

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (!isCancelled())
                mBoostAnimation.progress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This is the only place 100 is sent, which makes the gauge animation call end and
            // move on to the results.
            if (!isCancelled())
                mBoostAnimation.progress(100);
        }
    }

    /**
     * Drives a DecoView gauge made of a full background arc, a filled arc starting at
     * mStartPercent and a point marker at its tip. The arc and the marker are moved together to
     * the same position for each progress value.
     */
    private class BoostAnimation {
        private DecoView mView;
        private ProgressBar mProgressBar;
        private int mBoostItemIndex;
        private int mBoostPointItemIndex;
        private int mStartPercent;
        private int mCurProgress;
        private boolean mPrepared;
        private long mCleanedSize;
        private int mFasterPercent;

        public BoostAnimation(DecoView view, ProgressBar progressBar, int startPercent) {
            mView = view;
            mProgressBar = progressBar;
            mStartPercent = startPercent;
        }

        public void prepare() {
            mView.deleteAll();
            // A 180 degree sweep with no rotation gives the half-circle.
            mView.configureAngles(180, 0);
            mPrepared = false;
            mCurProgress = 0;
            float lineWidth = getResources().getDimensionPixelSize(R.dimen.gauge_line_width);

            SeriesItem seriesItem = new SeriesItem.Builder(
                    ContextCompat.getColor(getContext(), R.color.gauge_back_color))
                    .setRange(0, 100, 100)
                    .setLineWidth(lineWidth)
                    .build();
            mView.addSeries(seriesItem);

            seriesItem = new SeriesItem.Builder(
                    ContextCompat.getColor(getContext(), R.color.gauge_color))
                    .setRange(0, 100, mStartPercent)
                    .setLineWidth(lineWidth)
                    .build();
            // The indices returned by addSeries are kept so that events can target the fill arc
            // and the marker.
            mBoostItemIndex = mView.addSeries(seriesItem);

            seriesItem = new SeriesItem.Builder(
                    ContextCompat.getColor(getContext(), R.color.gauge_color))
                    .setRange(0, 100, mStartPercent)
                    .setLineWidth(lineWidth * 2)
                    .setDrawAsPoint(true)
                    .build();
            mBoostPointItemIndex = mView.addSeries(seriesItem);

            // Hackly delay
            Handler handler = new Handler();
            // Progress is held back for 1500 ms after setup. Values arriving earlier only
            // overwrite mCurProgress, so just the latest one is replayed here, and a stored 0 is
            // not replayed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPrepared = true;
                    if (mCurProgress > 0)
                        progress(mCurProgress);
                }
            }, 1500);
        }

        public void progress(final int value) {
            if (!mPrepared)
                mCurProgress = value;
            else {
                mProgressBar.setProgress(value);

                // Maps task progress onto the span left above the start; for example, start 40 and
                // value 50 give 40 + 60 * 50 / 100 = 70.
                float curPos = mStartPercent + (100 - mStartPercent) * value / 100.0f;

                DecoEvent.Builder eventBuilder = new DecoEvent.Builder(curPos)
                        .setIndex(mBoostItemIndex)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(1000L)
                        .setListener(new DecoEvent.ExecuteEventListener() {
                            @Override
                            public void onEventStart(DecoEvent decoEvent) {
                            }

                            @Override
                            public void onEventEnd(DecoEvent decoEvent) {
                                // Only the event for the final value 100 moves on to the results
                                // screen; each event animates over 1000 ms.
                                if (value == 100) {
                                    end();
                                }
                            }
                        });
                mView.addEvent(eventBuilder.build());

                eventBuilder = new DecoEvent.Builder(curPos)
                        .setIndex(mBoostPointItemIndex)
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(1000L);
                mView.addEvent(eventBuilder.build());
            }
        }

        public void end() {
            next(mCleanedSize, mFasterPercent);
        }

        public void setResults(long cleanedSize, int fasterPercent) {
            mCleanedSize = cleanedSize;
            mFasterPercent = fasterPercent;
        }
    }
}
