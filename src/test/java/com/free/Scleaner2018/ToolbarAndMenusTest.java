/*
 * Drives the launched main activity under Robolectric through its toolbar, options popup, gift
 * button, feedback dialog, banner and analytics. Results are read back through Robolectric
 * shadows: the queue of started intents, the latest dialog, the latest toast, and log entries
 * under the "Ads" and "Analytics" tags that the ad and analytics stubs write. The ad stubs post
 * their loaded or failed callback to the main looper, so tests that depend on an ad result idle
 * that looper before asserting.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.free.Scleaner2018.fragments.MainScreenFragment;
import com.free.Scleaner2018.fragments.SafelistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolbarAndMenusTest {

    /**
     * Gives the resource id that the toolbar's navigation drawable was created from, so icons are
     * compared by resource and not by drawable instance.
     */
    private static int navigationIcon(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void toolbarShowsTheScreensTitleAndItsArrowGoesBack() {
        MainActivity activity = launchToMainScreen();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Cache Cleaner", toolbar.getTitle().toString());
        // The main screen shows the menu icon; the same toolbar object later shows the back arrow
        // on the safelist screen, and tapping it must bring back the main screen fragment.
        assertEquals(R.drawable.ic_menu_24dp, navigationIcon(activity));

        chooseOption(activity, "Safelist");
        waitForScreen(activity, SafelistFragment.class);
        assertEquals("Safelist", toolbar.getTitle().toString());
        assertEquals(R.drawable.ic_arrow_back_white_24dp, navigationIcon(activity));
        tapToolbarNavigation(activity);
        waitForScreen(activity, MainScreenFragment.class);
    }

    @Test
    public void optionsPopupOpensTheStorePagesAndFeedback() {
        MainActivity activity = launchToMainScreen();
        chooseOption(activity, "Rate us");
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so the
        // next call reads the intent from "Remove ads" and not this one again.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.free.Scleaner2018", store.getDataString());
        chooseOption(activity, "Remove ads");
        assertEquals("market://details?id=com.free.Scleaner2018.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());

        chooseOption(activity, "Feedback");
        // Feedback opens a dialog in this activity instead of starting another one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void giftShowsProgressUntilTheInterstitialHasLoaded() {
        MainActivity activity = launchToMainScreen();
        activity.findViewById(R.id.action_gift).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is up right after the click, because the ad callback has only been
        // posted and has not yet run.
        assertTrue(progress.isShowing());

        // Idling runs the posted onAdLoaded, which dismisses the progress and calls show; the
        // interstitial stub logs that call as the first "Ads" entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("Interstitial shown: ca-app-pub-3940256099942544/1033173712",
                ShadowLog.getLogsForTag("Ads").get(0).msg);

        // Without a network the ad fails to load: the progress goes and no ad is shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network, the stub answers with onAdFailedToLoad; the "Ads" log count
        // staying at 1 shows that show was not called a second time.
        activity.findViewById(R.id.action_gift).performClick();
        progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    @Test
    public void feedbackSendsAMailOnlyOnceNameAndMessageHoldText() {
        MainActivity activity = launchToMainScreen();
        chooseOption(activity, "Feedback");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText name = dialog.findViewById(R.id.etName);
        EditText message = dialog.findViewById(R.id.etMessage);
        // Send is enabled only while both name and message hold text, and the subject plays no
        // part: name alone leaves it off, name plus message turns it on, and emptying the name
        // turns it off again.
        assertFalse(send.isEnabled());
        name.setText("Ann");
        ((EditText) dialog.findViewById(R.id.etSubject)).setText("Hello");
        assertFalse(send.isEnabled());
        message.setText("It works");
        assertTrue(send.isEnabled());
        name.setText("");
        assertFalse(send.isEnabled());
        name.setText("Ann");

        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so any work posted by the click has run before the
        // started intent is read.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the name, a colon and a newline, then the message: "Ann" and "It works" give
        // "Ann:\nIt works".
        assertEquals("Ann:\nIt works", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithNoMailAppShowsAToast() {
        MainActivity activity = launchToMainScreen();
        // With checkActivities on, Robolectric fails a startActivity that no installed activity
        // resolves; sendFeedback must catch that failure and show the toast. It is called directly
        // here, with an empty subject.
        shadowOf(app()).checkActivities(true);
        activity.sendFeedback("Ann", "", "It works");
        assertEquals("There is no email app installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLaunchSendsOneScreenViewAndTheBannerShowsOnceLoaded() {
        MainActivity activity = launchToMainScreen();
        // The banner becomes visible once its listener has had onAdLoaded. The Tracker stub logs
        // each hit as a map, and the screen-view builder stub puts "&t" to "screenview", so
        // exactly one such log entry means one screen view per launch.
        assertEquals(View.VISIBLE, screen(activity).getView().findViewById(R.id.adView).getVisibility());
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("&t=screenview"));
    }
}
