/*
 * Drives the user journey on a Robolectric device prepared by TestDevice: the storage permission
 * gate, the scan, the main screen's checklist and total, cleaning, and the Results and Finish
 * screens. Each test installs fake apps whose cache files installApp writes to disk, then launches
 * from the launcher intent. Scanning, cleaning and counting run on background threads, so the
 * tests wait with waitForScreen or waitFor, which idle the main looper. Size texts in the
 * assertions are byte sums shown in whole KB, rounded.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.PrefManager;
import com.free.Scleaner2018.fragments.FinishFragment;
import com.free.Scleaner2018.fragments.MainScreenFragment;
import com.free.Scleaner2018.fragments.PermissionsFragment;
import com.free.Scleaner2018.fragments.ResultsFragment;
import com.free.Scleaner2018.fragments.SafelistFragment;
import com.free.Scleaner2018.fragments.SafelistAddFragment;
import com.free.Scleaner2018.fragments.ScanningFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleaningFlowTest {

    @Test
    public void permissionDenialKeepsTheGateAndGrantStartsTheScan() {
        // Storage is not granted here, so the launch stops at the permission screen, whose text
        // mentions storage.
        MainActivity activity = fromLauncher().setup().get();
        assertTrue(screen(activity) instanceof PermissionsFragment);
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.tvPermissions).contains("storage"));

        // Agree asks the system for WRITE_EXTERNAL_STORAGE, and the recorded request supplies the
        // code and permission names that are fed back below.
        activity.findViewById(R.id.btAgree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // After a denial and a second of looper time, the gate must still be showing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen(activity) instanceof PermissionsFragment);

        // The permission is granted on the shadow before the granted result is delivered. The app
        // then scans and reaches the main screen.
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitForScreen(activity, MainScreenFragment.class);
    }

    @Test
    public void scanSizesEachAppFromItsCacheFilesAndOpensTheMainScreen() throws Exception {
        // An app's label may be styled text.
        installApp("com.example.beta", Html.fromHtml("<b>Beta</b>"), 3000, 2000);
        installApp("com.example.alpha", "alpha", 2048);
        installApp("com.example.kept", "Kept", 700);
        PrefManager.getInstance().putToSafelist("com.example.kept");
        grantStorage();

        // Only create and start run at first, so the scanning screen and its progress bar can be
        // caught before the scan ends. postCreate, resume and visible then let the scan finish.
        ActivityController<MainActivity> controller = fromLauncher().create().start();
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof ScanningFragment);
        ProgressBar bar = activity.findViewById(R.id.pbProgress);
        controller.postCreate(null).resume().visible();
        waitForScreen(activity, MainScreenFragment.class);

        // The bar ends full. Only the test's own packages are kept, so other installed packages
        // don't change the list.
        assertEquals(100, bar.getProgress());
        List<String> names = new ArrayList<>();
        for (AppInfo app : activity.getAppList()) {
            if (app.name.startsWith("com.example."))
                names.add(app.name + "=" + app.externalCacheSize + (app.ignored ? " ignored" : ""));
        }
        // Each external size is the byte count of the files installApp wrote, subfolders included:
        // beta is 3000+2000=5000. Kept is still listed but marked ignored because it was
        // safelisted before launch. The assertion also fixes the order alpha, beta, kept.
        assertEquals(List.of("com.example.alpha=2048", "com.example.beta=5000",
                "com.example.kept=700 ignored"), names);
    }
    @Test
    public void mainScreenListsTheAppsAndTapsChangeTheSpeedUpTotal() throws Exception {
        installApp("com.example.beta", "Beta", 3000, 2000);
        installApp("com.example.alpha", "alpha", 2048);
        MainActivity activity = launchToMainScreen();
        View main = screen(activity).getView();
        Button speedUp = main.findViewById(R.id.btSpeedUp);
        // Rows come in the order alpha, then Beta, and alpha's 2048 bytes show as 2 KB. The total
        // of 2048+5000=7048 bytes is about 6.9 KB, shown as 7 KB.
        assertEquals("2 apps are slowing your phone", text(main, R.id.tvApps));
        assertEquals("alpha", text(row(activity, 0), R.id.tvTitle));
        assertEquals("Cache: 2 KB", text(row(activity, 0), R.id.tvName));
        assertEquals("Beta", text(row(activity, 1), R.id.tvTitle));
        assertEquals("Speed up (7 KB)", speedUp.getText().toString());

        // A tap unchecks a row and takes its size off the total: 5000 bytes is about 4.9 KB, shown
        // as 5 KB. With both rows off, the button loses its size and is disabled.
        row(activity, 0).performClick();
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.cbCheck)).isChecked());
        assertEquals("Speed up (5 KB)", speedUp.getText().toString());
        row(activity, 1).performClick();
        assertEquals("Speed up", speedUp.getText().toString());
        assertFalse(speedUp.isEnabled());

        // A long press opens the system's details page for that row's package.
        row(activity, 1).performLongClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.beta", details.getDataString());
    }

    @Test
    public void mainScreenWithNoCacheShowsTheEmptyText() throws Exception {
        // Installed with no sizes, the app has no cache files, so nothing is listed: the empty
        // text shows, and the count and the button are gone.
        installApp("com.example.empty", "Empty");
        View main = screen(launchToMainScreen()).getView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvApps).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btSpeedUp).getVisibility());
    }

    @Test
    public void speedUpCleansTheCheckedAppsAndShowsResultsOverFinish() throws Exception {
        File[] beta = installApp("com.example.beta", "Beta", 3000, 2000);
        File[] alpha = installApp("com.example.alpha", "alpha", 2048);
        MainActivity activity = launchToMainScreen();
        // Unchecks alpha, so only beta is cleaned.
        row(activity, 0).performClick();
        View results = speedUpToResults(activity, "Your phone is 100% faster");

        // Both of beta's files are gone, and so is the sub1 folder that held the second one, while
        // alpha's file stays.
        assertFalse(beta[0].exists());
        assertFalse(beta[1].getParentFile().exists());
        assertTrue(alpha[0].exists());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager shadow records beta as the background package, and beta's 5000
        // bytes show as 5 KB.
        assertEquals("com.example.beta", shadowOf(am).getBackgroundPackage());
        assertEquals("5 KB cleaned", text(results, R.id.tvSize));
        assertEquals(View.VISIBLE, results.findViewById(R.id.adView).getVisibility());

        // Back from Results moves on to the Finish screen.
        activity.onBackPressed();
        waitForScreen(activity, FinishFragment.class);
    }

    @Test
    public void leavingAScreenWhileItsThreadStillCountsKeepsTheAppRunning() throws Exception {
        installApp("com.example.beta", "Beta", 4000);
        grantStorage();
        // setup runs the whole launch lifecycle in one call.
        ActivityController<MainActivity> controller = fromLauncher().setup();
        MainActivity activity = controller.get();
        waitForScreen(activity, MainScreenFragment.class);
        chooseOption(activity, "Safelist");
        waitForScreen(activity, SafelistFragment.class);
        // Back pops at once: the main screen, made anew, recalculates its gauge on a thread
        // whose answer comes after the user has left the app.
        activity.onBackPressed();
        // The second of sleep gives that thread time to run. Pause, stop and destroy then come
        // before the looper idles, so whatever the thread posts runs only after teardown.
        Thread.sleep(1000);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh launch must still work after that teardown, and any exception fails the test.
        activity = launchToMainScreen();
        screen(activity).getView().findViewById(R.id.btSpeedUp).performClick();
        waitForScreen(activity, ResultsFragment.class);
        // Back leaves Results while it still counts up.
        activity.onBackPressed();
        // The waitFor condition is only the clock, so the main looper idles for about two seconds
        // of Results counting after the screen is left. The app must still end up on Finish.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(screen(activity) instanceof FinishFragment);
    }

    /** Cleans one app and waits for the Results screen to end its count. */
    private MainActivity cleanToResults() throws Exception {
        // A single 4000-byte file, cleaned in full, gives the 100% text.
        installApp("com.example.beta", "Beta", 4000);
        MainActivity activity = launchToMainScreen();
        speedUpToResults(activity, "Your phone is 100% faster");
        return activity;
    }

    @Test
    public void ratePanelOnResultsOpensTheStorePage() throws Exception {
        MainActivity activity = cleanToResults();
        // The rate panel opens the store page for the app's own package through a market: URI.
        screen(activity).getView().findViewById(R.id.pnRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.free.Scleaner2018", store.getDataString());
    }

    @Test
    public void finishScreenOpensSafelistAddAndClosesTheApp() throws Exception {
        MainActivity activity = cleanToResults();
        activity.onBackPressed();
        View finish = waitForScreen(activity, FinishFragment.class).getView();
        // The Finish screen's ad view only becomes visible later, so the test waits for it. The
        // toolbar's gift action shows on this screen.
        waitFor(() -> finish.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.action_gift).isShown());
        // Add opens the add-to-safelist screen, and Back from it returns to Finish.
        finish.findViewById(R.id.btAdd).performClick();
        waitForScreen(activity, SafelistAddFragment.class);
        activity.onBackPressed();
        // The Finish button ends the activity.
        waitForScreen(activity, FinishFragment.class).getView().findViewById(R.id.btFinish).performClick();
        assertTrue(activity.isFinishing());
    }
}
