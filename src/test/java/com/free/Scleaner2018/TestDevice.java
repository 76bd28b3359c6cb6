package com.free.Scleaner2018;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.free.Scleaner2018.fragments.MainScreenFragment;
import com.free.Scleaner2018.fragments.ResultsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device the tests run the app on: installed apps with cache files, mounted storage, the
 * launcher start, and waits that idle the main looper while the app's background work runs.
 */
final class TestDevice {
    private TestDevice() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app looks for each package's cache two levels above its own external files folder.
     * Robolectric's files folder is Android/data/<package> itself, so here that is one level
     * higher than on a device.
     */
    static File cacheDir(String packageName) {
        File packagesDir = app().getExternalFilesDir(null).getParentFile().getParentFile();
        return new File(packagesDir, packageName + File.separator + "cache");
    }

    static PackageInfo packageInfo(String packageName, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        return info;
    }

    /** Installs an app with one cache file a size: the first in its cache folder, each other one in a subfolder of it. */
    static File[] installApp(String packageName, CharSequence label, int... sizes) throws IOException {
        shadowOf(app().getPackageManager()).installPackage(packageInfo(packageName, label));
        File[] files = new File[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            File folder = i == 0 ? cacheDir(packageName) : new File(cacheDir(packageName), "sub" + i);
            assertTrue(folder.isDirectory() || folder.mkdirs());
            files[i] = Files.write(new File(folder, "file" + i).toPath(), new byte[sizes[i]]).toFile();
        }
        return files;
    }

    static void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ActivityController<MainActivity> fromLauncher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    /** Starts the app with storage granted and waits for the main screen that the scan opens. */
    static MainActivity launchToMainScreen() {
        grantStorage();
        MainActivity activity = fromLauncher().setup().get();
        waitForScreen(activity, MainScreenFragment.class);
        return activity;
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Idles the main looper, 100 ms at a time, while the app's background threads work, for at most 20 s. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends Fragment> T waitForScreen(MainActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(screen(activity)) && screen(activity).isResumed());
        return type.cast(screen(activity));
    }

    /** Taps Speed up and waits for the Results screen to count up to the given percent text. */
    static View speedUpToResults(MainActivity activity, String percentText) {
        screen(activity).getView().findViewById(R.id.btSpeedUp).performClick();
        View results = waitForScreen(activity, ResultsFragment.class).getView();
        waitFor(() -> text(results, R.id.tvPercent).equals(percentText));
        return results;
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = screen(activity).getView().findViewById(R.id.rvAppList);
        waitFor(() -> !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the toolbar's navigation button: the menu icon or the back arrow. */
    static void tapToolbarNavigation(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the options popup from the toolbar's menu icon and taps the item with that title. */
    static void chooseOption(MainActivity activity, String title) {
        tapToolbarNavigation(activity);
        ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
