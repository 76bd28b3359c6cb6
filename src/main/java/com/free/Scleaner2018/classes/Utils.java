/*
 * Static helpers behind the cache scan and the memory score. calculateAppsCache lists installed
 * packages other than this app, fills their cache sizes from reflective PackageManager stats
 * callbacks and from a walk of each package's external cache folder, and reports progress through
 * a ProgressPublisher. It blocks on a latch until every stats callback has arrived, then returns
 * the list sorted by label. calculateSlowOptimalValue takes that list together with the running
 * processes' memory and turns it into a score from 0 to 100. The rest formats byte counts for
 * display and fades views in and out.
 */
package com.free.Scleaner2018.classes;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Uses the largest 1024-based unit the size reaches and rounds to a whole number: 1536 bytes
     * is 1.5 in the kb range and shows as "2" with the kb label, while 1023 stays in bytes.
     * Negative sizes fall into the bytes branch unchanged.
     */
    public static String getSizeText(long size, String bytes, String kb, String mb, String gb) {
        return size < 0x400
                ? String.format("%d %s", size, bytes)
                : size < 0x100000 ? String.format("%d %s", Math.round(size / 1024f), kb)
                : size < 0x40000000 ? String.format("%d %s", Math.round(size / 1048576f), mb)
                : String.format("%d %s", Math.round(size / 1073741824f), gb);
    }

    /**
     * Returns null if the wait for stats is interrupted or the external data folder can't be
     * derived. Otherwise it holds every installed package except this app, each with doClear set
     * and ignored taken from the safelist. Progress runs 0–20 while listing, 20–60 as stats arrive
     * and 60–90 during the external scan, or 20–90 for the scan when stats can't be read; the
     * later phases are capped at 99.
     */
    public static List<AppInfo> calculateAppsCache(Context context, ProgressPublisher publish) {
        // Counter object that the anonymous stats callbacks can increment, since a captured local
        // can't be reassigned from inside them.
        class AppCalculated {
            private int count;

            public void reset() {
                count = 0;
            }

            public int preInc() {
                return ++count;
            }
        }

        final AppCalculated appCalculated = new AppCalculated();
        final PackageManager packageManager = context.getPackageManager();
        Method getPackageSizeInfoMethod = null;

        try {
            // The getPackageSizeInfo method is looked up by reflection only when
            // DELETE_CACHE_FILES is granted. A null method skips the stats phase and leaves both
            // sizes at 0 until the external scan.
            getPackageSizeInfoMethod = Permissions.canCleanInternalCache(context)
                    ? packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    : null;
        } catch (NoSuchMethodException e) {
            Log.e(Vars.TAG, "Can't find method getPackageSizeInfo in PackageManager", e);
        }

        List<AppInfo> appList = new ArrayList<>();
        Set<String> ignoreList = PrefManager.getInstance().getSafelist();
        String myPackageName = context.getPackageName();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // 20% work
        for (int i = 0; packages.size() > i; i++) {
            ApplicationInfo pkg = packages.get(i);

            // This app is left out of the list, but i still counts it, so listing progress is
            // based on the full package count.
            if (!pkg.packageName.equals(myPackageName)) {
                AppInfo appInfo = new AppInfo();
                appList.add(appInfo);

                appInfo.name = pkg.packageName;
                appInfo.label = pkg.loadLabel(packageManager).toString();
                appInfo.icon = pkg.loadIcon(packageManager);
                appInfo.ignored = ignoreList.contains(appInfo.name);
                appInfo.doClear = true;

                if (publish != null) {
                    // Example: with 50 packages, the 25th (i = 24) reports round(25 * 20 / 50) =
                    // 10.
                    int curProgress = Math.round((i + 1) * 20f / packages.size());
                    publish.publish(curProgress);
                }
            }
        }

        // 40%
        if (getPackageSizeInfoMethod != null) {
            try {
                appCalculated.reset();
                // One count per listed app; await blocks until each callback, or the catch blocks
                // when the call itself fails, has counted down.
                final CountDownLatch countDownLatch = new CountDownLatch(appList.size());

                for (final AppInfo app : appList) {
                    try {
                        // Sizes come back later through onGetStatsCompleted, possibly on another
                        // thread, which is why the writes below lock on appList.
                        getPackageSizeInfoMethod.invoke(packageManager, app.name, new IPackageStatsObserver.Stub() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                // A failed lookup leaves the sizes at 0 but still counts down
                                // below, so await does not wait on that app.
                                if (succeeded) {
                                    synchronized (appList) {
                                        app.cacheSize = pStats.cacheSize;
                                        app.externalCacheSize = Versions.isHoneycomb() ? pStats.externalCacheSize : 0;

                                        // An internal cache of exactly this size is counted as empty
                                        if (app.cacheSize == 12288)
                                            app.cacheSize = 0;

                                        // An external cache of exactly this size is counted as empty
                                        if (app.externalCacheSize == 8192)
                                            app.externalCacheSize = 0;

                                        if (publish != null) {
                                            // preInc counts only successful callbacks: with 40
                                            // apps the 10th success reports round(20 + 10 * 40 /
                                            // 40) = 30.
                                            int curProgress = Math.round(20f + appCalculated.preInc() * 40f / appList.size());
                                            publish.publish(Math.min(curProgress, 99));
                                        }
                                    }
                                }
                                synchronized (countDownLatch) {
                                    countDownLatch.countDown();
                                }
                            }
                        });
                    } catch (InvocationTargetException e) {
                        Log.e(Vars.TAG, String.format("Can't get packages cache size of %s package", app.name), e);
                        // No callback will come for this app
                        countDownLatch.countDown();
                    } catch (IllegalAccessException e) {
                        Log.e(Vars.TAG, String.format("Can't get packages cache size of %s package", app.name), e);
                        // No callback will come for this app
                        countDownLatch.countDown();
                    }
                }
                // With an empty list the latch starts at zero and await returns at once.
                countDownLatch.await();
            } catch (InterruptedException e) {
                Log.e(Vars.TAG, "Can't get packages cache size", e);
                // The sizes are incomplete: like the other failures, none is returned.
                Thread.currentThread().interrupt();
                return null;
            }
        }

        //  30%
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            File externalFilesDir = context.getExternalFilesDir(null);

            if (externalFilesDir != null) {
                File externalDataDir = null;

                try {
                    // Two levels up from this app's own external files folder is taken as the
                    // folder holding every package's folder, and each app's cache is then looked
                    // for at <that folder>/<package>/cache. A null from the first getParentFile
                    // makes the second call throw, which is caught here.
                    externalDataDir = externalFilesDir.getParentFile().getParentFile();
                } catch (Exception e) {
                    Log.e(Vars.TAG, "There's an exception while getting whole cache path", e);
                    return null;
                }

                if (externalDataDir != null) {
                    FileFinder finder = new FileFinder(true);

                    for (int i = 0; i < appList.size(); i++) {
                        AppInfo app = appList.get(i);
                        long calculatedCacheSize = 0;

                        try {
                            File appCachePath = new File(String.format("%s%s%s%s%s", externalDataDir.getPath(), File.separator, app.name, File.separator, "cache"));

                            if (appCachePath.isDirectory() && appCachePath.exists()) {
                                for (File file : finder.findAll(appCachePath.getPath())) {
                                    // Only existing regular files are summed; directories the
                                    // finder returns add nothing.
                                    if (file.exists() && file.isFile()) {
                                        calculatedCacheSize += file.length();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one app is only logged and leaves its scanned size at
                            // 0, so the loop carries on with the next app.
                            Log.e(Vars.TAG, String.format("There's an exception while getting cache of %s package", app.name), e);
                        }

                        // When the scan finds nothing, the reported external size is folded into
                        // cacheSize before being overwritten, so it still counts toward the total.
                        // Example: 4000 internal and 2000 reported external with an empty scan
                        // gives 6000 and 0, while a 5000-byte scan gives 4000 and 5000.
                        if (calculatedCacheSize == 0)
                            app.cacheSize += app.externalCacheSize;

                        app.externalCacheSize = calculatedCacheSize;

                        if (publish != null) {
                            // Example with 30 apps and stats available: the 15th app reports
                            // round(60 + 15 * 30 / 30) = 75; without stats it reports round(20 +
                            // 15 * 70 / 30) = 55.
                            int curProgress = getPackageSizeInfoMethod != null
                                    ? Math.round(60f + (i + 1) * 30f / appList.size())
                                    : Math.round(20f + (i + 1) * 70f / appList.size());

                            publish.publish(Math.min(curProgress, 99));
                        }
                    }
                }
            }
        }

        // Collections.sort is stable, so apps whose labels match ignoring case keep their
        // installed-package order.
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(final AppInfo lhs, final AppInfo rhs) {
                return lhs.label.compareToIgnoreCase(rhs.label);
            }
        });

        return appList;
    }


    /**
     * Scores from 0 to 100 how much memory the running apps with cleanable cache hold against half
     * of the remaining device memory. It gives 100 when the running processes can't be listed.
     * Processes whose package is not in allApps are ignored.
     */
    public static int calculateSlowOptimalValue(Context context, final List<AppInfo> allApps) {
        int percent = 100;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AndroidAppProcess> runningProcesses = getRunningProcesses(context);

        if (runningProcesses != null) {
            long deviceTotalMemoryKb = getDeviceTotalMemoryKb(context);
            long curMemoryUsageKb = 0;

            for (final AndroidAppProcess process : runningProcesses) {
                // Linear search by package name, giving null when the process belongs to a package
                // not in the list.
                AppInfo app = Iterators.find(allApps.iterator(), new Predicate<AppInfo>() {
                    @Override
                    public boolean apply(AppInfo appInfo) {
                        return appInfo.name.equals(process.getPackageName());
                    }
                }, null);

                if (app != null) {
                    Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[] {
                            process.pid
                    });

                    if (memoryInfoArray != null) {
                        // Total PSS of the one requested pid, in kilobytes.
                        long processMemoryKb = memoryInfoArray[0].getTotalPss();

                        // Memory of apps that have cache and aren't safelisted counts as usage. A
                        // matched app that doesn't qualify has its memory taken off the total, so
                        // it shrinks the base instead.
                        if (app.getTotalCacheSize() > 0 && !app.ignored)
                            curMemoryUsageKb += processMemoryKb;
                        else
                            deviceTotalMemoryKb -= processMemoryKb;
                    }
                }
            }

            // Half of the remaining total is the base: with 2,000,000 kB total, 200,000 kB
            // subtracted and 90,000 kB of usage, the base is 900,000 and the result is 100 -
            // 90,000 * 100 / 900,000 = 90.
            percent = Math.round(100 - (curMemoryUsageKb * 100f / (deviceTotalMemoryKb / 2f)));
        }

        // Clamps the result, since usage above the base would otherwise make it negative.
        return Math.max(0, Math.min(100, percent));
    }


    /**
     * From Lollipop the list comes straight from ProcessManager. Earlier versions wrap each pid
     * that ActivityManager reports, skipping processes whose details can't be read, and return
     * null when the list itself is unavailable or the lookup throws.
     */
    private static List<AndroidAppProcess> getRunningProcesses(Context context) {
        List<AndroidAppProcess> runningApps = null;

        if (Versions.isLollipop())
            runningApps = ProcessManager.getRunningAppProcesses();
        else {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

                if (processes != null) {
                    runningApps = new ArrayList<>();

                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        try {
                            AndroidAppProcess appProcess = new AndroidAppProcess(process.pid);
                            runningApps.add(appProcess);
                        } catch (Exception e) {
                            Log.e(Vars.TAG, String.format("Can't get information about process %d", process.pid), e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(Vars.TAG, "Can't get running processes", e);
            }
        }

        return runningApps;
    }

    /**
     * Total RAM in kilobytes: MemoryInfo.totalMem divided by 1024 on Jelly Bean and later;
     * otherwise it is parsed from /proc/meminfo, with 0 if the file can't be read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static long getDeviceTotalMemoryKb(Context context) {
        // Use new method if it's available
        if (Versions.isJellyBean()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);

            return mi.totalMem / 0x400l;
        }

        // Otherwise use classic one
        RandomAccessFile reader = null;
        String firstLine = null;
        long totalMemoryKb;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line is read and the last run of digits on it is kept, so "MemTotal:
            // 1024000 kB" gives 1024000.
            firstLine = reader.readLine();
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(firstLine);
            String value = "";

            while (m.find()) {
                value = m.group(1);
            }

            reader.close();
            totalMemoryKb = Math.round(Double.parseDouble(value));

        } catch (IOException ex) {
            ex.printStackTrace();
            totalMemoryKb = 0;
        }

        return totalMemoryKb;
    }


    /**
     * Registers a fixed device id as an ad test device on the given builder.
     */
    public static void addTestDevicesToAd(AdRequest.Builder adBuilder) {
        adBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
    }

    /**
     * Same fade-in as the three-argument form, with no start delay.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showAnimated(View view, int duration) {
        showAnimated(view, duration, 0);
    }

    /**
     * On Ice Cream Sandwich and later, makes the view visible and fades its alpha from 0 to 1 over
     * duration ms after delay ms; older versions only switch visibility.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showAnimated(View view, int duration, int delay) {
        if (Versions.isIceCreamSandwich()) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // Cancelling first stops an earlier fade, such as a running hide, from changing alpha
            // while this one runs.
            view.animate().cancel();
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On Ice Cream Sandwich and later, fades alpha to 0 over duration ms but leaves the view
     * VISIBLE, only transparent; older versions switch to INVISIBLE at once with no fade.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void hideAnimated(View view, int duration) {
        if (Versions.isIceCreamSandwich()) {
            view.animate().cancel();
            view.setAlpha(1f);
            view.animate().alpha(0f).setDuration(duration).start();
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
