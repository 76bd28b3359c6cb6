/*
 * Runs the app's screen flow inside one container view. At start it shows a storage-permission
 * screen or goes straight to scanning, and each later screen is a fragment that gets this activity
 * as its AppController, so it can switch screens, change the toolbar, open store pages, show ads
 * or send feedback. Screens are swapped by replaceFragment, which keeps no history, or by
 * replaceFragmentToBackStack, which adds an entry so Back returns to the earlier screen.
 * mToolbarAction is set by fragments and read when the toolbar's navigation button is tapped, and
 * mApps holds an app list that fragments store and read through setAppList and getAppList.
 */
package com.free.Scleaner2018;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.Notifications;
import com.free.Scleaner2018.classes.Permissions;
import com.free.Scleaner2018.classes.Vars;
import com.free.Scleaner2018.classes.Versions;
import com.free.Scleaner2018.dialogs.FeedbackDialog;
import com.free.Scleaner2018.fragments.BaseFragment;
import com.free.Scleaner2018.fragments.BoostingFragment;
import com.free.Scleaner2018.fragments.FinishFragment;
import com.free.Scleaner2018.fragments.MainScreenFragment;
import com.free.Scleaner2018.fragments.PermissionsFragment;
import com.free.Scleaner2018.fragments.ResultsFragment;
import com.free.Scleaner2018.fragments.SafelistAddFragment;
import com.free.Scleaner2018.fragments.SafelistFragment;
import com.free.Scleaner2018.fragments.ScanningFragment;
import com.free.Scleaner2018.interfaces.AppController;
import com.free.Scleaner2018.interfaces.FeedbackDialogListener;
import com.free.Scleaner2018.services.NotificationService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements AppController, FeedbackDialogListener {

    /**
     * Request code that onRequestPermissionsResult matches. Only a result carrying this code can
     * start a scan.
     */
    private static final int REQUEST_STORAGE = 0;
    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Toolbar mToolbar;
    private View mContainer;
    /**
     * Set through setToolbarAction and read in onOptionsItemSelected to decide whether the home
     * button goes back or opens the popup menu. It is null until a fragment sets it.
     */
    private ToolbarAction mToolbarAction;
    /**
     * Holds whatever list was last passed to setAppList. getAppList returns that same reference,
     * or null if nothing was stored yet.
     */
    private List<AppInfo> mApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.toolbar);
        mContainer = findViewById(R.id.container);
        mToolbar.setNavigationIcon(null);
        setSupportActionBar(mToolbar);
        // After re-creation, every back-stack entry is popped (a null name with the inclusive
        // flag), so that once startApp installs a fresh first screen, Back does not lead to
        // restored older screens.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        startApp();
        initTracker();
        initNotification();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // NONE matches no case and falls through to return true, so the tap is consumed
                // without doing anything.
                switch (mToolbarAction) {
                    case BACK:
                        onBackPressed();
                        return  true;
                    case OPTIONS:
                        showOptionsMenu(mToolbar);
                        return true;
                }
                return true;
            // These ids also arrive from the popup menu, because showOptionsMenu forwards its
            // clicks to this method.
            case R.id.action_gift:
                showGift();
                return true;
            case R.id.action_safelist:
                showSafelist();
                return true;
            case R.id.action_rate_us:
                gotoMarket();
                return true;
            case R.id.action_feedback:
                showFeedback();
                return true;
            case R.id.action_remove_ads:
                gotoMarketPro();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // The scan starts only when exactly one result came back and it is a grant. A
                // denial or an empty array (a cancelled request) returns without changing the
                // screen.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void back() {
        onBackPressed();
    }

    @Override
    public void finishApp() {
        this.finish();
    }

    @Override
    public void showToolbar(boolean show) {
        mToolbar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setToolbarAction(ToolbarAction action) {
        // Without an action bar, only the stored action changes. For NONE the up affordance is
        // hidden and the current icon is left in place. OPTIONS sets the menu icon, and any other
        // action sets the back arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(action != ToolbarAction.NONE);
            if (action != ToolbarAction.NONE) {
                if (action == ToolbarAction.OPTIONS) {
                    mToolbar.setNavigationIcon(R.drawable.ic_menu_24dp);
                } else {
                    mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                }
            }
        }
        mToolbarAction = action;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setToolbarElevation(float elevation) {
        // View.setElevation exists only from API 21, so older versions leave the toolbar without
        // elevation.
        if (Versions.isLollipop()) {
            mToolbar.setElevation(elevation);
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override
    public void setToolbarSubtitle(String subtitle) {
        mToolbar.setSubtitle(subtitle);
    }

    @Override
    public void showMainScreen(int slowOptimalValue) {
        // No back-stack entry is added, so the main screen replaces the current one outright.
        BaseFragment fragment = MainScreenFragment.newInstance(slowOptimalValue);
        setupFragment(fragment);
        replaceFragment(fragment);
    }

    @Override
    public void showGift() {
        // The interstitial is shown only from onAdLoaded, so the ad is never shown before it has
        // loaded; a failed load only dismisses the dialog.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_gift));
        progress.show();
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.gift_ad));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progress.dismiss();
                ad.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                progress.dismiss();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    @Override
    public void showSafelist() {
        BaseFragment fragment = SafelistFragment.newInstance();
        setupFragment(fragment);
        // The safelist screens go on the back stack, so Back returns to whichever screen opened
        // them.
        replaceFragmentToBackStack(fragment);
    }

    @Override
    public void showSafelistAdd() {
        BaseFragment fragment = SafelistAddFragment.newInstance();
        setupFragment(fragment);
        replaceFragmentToBackStack(fragment);
    }

    @Override
    public void startBoost(int startPercent) {
        BaseFragment fragment = BoostingFragment.newInstance(startPercent);
        setupFragment(fragment);
        replaceFragment(fragment);
    }

    @Override
    public void showFinishWithResults(long cleanedSize, int fasterPercent) {
        // Two transactions run in order. Finish replaces the container with no history, then
        // Results replaces Finish and adds a back-stack entry, so Back from Results pops to
        // Finish.
        BaseFragment fragment = FinishFragment.newInstance();
        setupFragment(fragment);
        replaceFragment(fragment);
        fragment = ResultsFragment.newInstance(cleanedSize, fasterPercent);
        setupFragment(fragment);
        replaceFragmentToBackStack(fragment);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions() {
        // This calls the two-argument Activity.requestPermissions from API 23, not this method
        // again. The answer comes back to onRequestPermissionsResult with REQUEST_STORAGE.
        requestPermissions(PERMISSIONS_STORAGE, REQUEST_STORAGE);
    }

    @Override
    public void gotoMarket() {
        // The store URL resource is a format string, and the package name fills its placeholder to
        // form the URI that is opened.
        String myPackageName = getPackageName();
        Intent intentPlay =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.google_play_url, myPackageName)));
        startActivity(intentPlay);
    }

    @Override
    public void gotoMarketPro() {
        String myPackageName = getPackageName();
        Intent intentPlay =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.google_play_pro_url, myPackageName)));
        startActivity(intentPlay);
    }

    @Override
    public void showFeedback() {
        FeedbackDialog dialog = new FeedbackDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void setAppList(List<AppInfo> apps) {
        mApps = apps;
    }

    @Override
    public List<AppInfo> getAppList() {
        return mApps;
    }

    @Override
    public void sendFeedback(String name, String subject, String message) {
        // Builds a SENDTO intent whose data URI comes from a resource. With name "x" and message
        // "y", the body becomes "x:\ny".
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s:\n%s", name, message));
        intent.setData(Uri.parse(getString(R.string.feedback_email)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
        }
    }

    private void startApp() {
        // The permission screen appears only on Marshmallow or later when external cache cannot be
        // cleaned. Earlier versions grant permissions at install time, so they always go straight
        // to scanning.
        if (!Permissions.canCleanExternalCache(this)
                && Versions.isMarshmallow()) {
            showPermissionsRequest();
        } else {
            startScan();
        }
    }

    private void showPermissionsRequest() {
        BaseFragment fragment = PermissionsFragment.newInstance();
        setupFragment(fragment);
        replaceFragment(fragment);
    }

    private void startScan() {
        BaseFragment fragment = ScanningFragment.newInstance();
        setupFragment(fragment);
        replaceFragment(fragment);
    }

    private void showOptionsMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.menu_main_screen_popup);
        // The remove-ads item is made visible here whatever the menu resource declares.
        popupMenu.getMenu()
                .findItem(R.id.action_remove_ads)
                .setVisible(true);
        // Clicks are routed into onOptionsItemSelected, so popup and toolbar items share one
        // handler.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        popupMenu.show();
    }

    private void initTracker() {
        // The cast works only while this application class is the one declared for the app. One
        // screen-view hit is sent on every onCreate, including after re-creation.
        OrangeCleanerApplication application = (OrangeCleanerApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("Orange Cleaner");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initNotification() {
        // Any notification already showing is cleared whenever the activity is created.
        Notifications.hideNotification(this);
        // Run the notification service every two days, starting one day from now
        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
        // The same request code, intent and FLAG_CANCEL_CURRENT give an equal PendingIntent on
        // every launch. setInexactRepeating then replaces the earlier alarm instead of adding a
        // second one, so each launch restarts the schedule from now.
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), Vars.NOTIFICATION_SERVICE_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC does not wake a sleeping device, and an inexact alarm lets the system shift its
        // delivery time.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + Vars.NOTIFICATION_SERVICE_FIRST_START_DELAY, Vars.NOTIFICATION_SERVICE_NEXT_START_DELAY, pIntent);
    }

    private void setupFragment(final BaseFragment fragment) {
        // Every screen method calls this before committing, so a fragment has its controller
        // before it can call back into this activity.
        fragment.setAppController(this);
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state is saved, for example when
     * a permission result arrives. The change may then be lost if the activity is recreated.
     */
    private void replaceFragment(final BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Animations are given for both enter/exit and pop enter/exit, so a Back press that pops this
     * entry animates too.
     */
    private void replaceFragmentToBackStack(final BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_top,
                        R.anim.slide_in_up, R.anim.slide_out_top)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
