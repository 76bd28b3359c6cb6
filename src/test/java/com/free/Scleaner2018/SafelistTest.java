/*
 * Covers the safelist: apps added to it leave the main screen and stay ignored in later launches,
 * removed ones come back, an empty list shows its empty text, and an older BLACKLIST preference is
 * carried over. Screens are reached through the toolbar's options popup and the add action. listed
 * reads the titles of whatever list the current screen shows.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.PrefManager;
import com.free.Scleaner2018.fragments.MainScreenFragment;
import com.free.Scleaner2018.fragments.SafelistAddFragment;
import com.free.Scleaner2018.fragments.SafelistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SafelistTest {

    /**
     * Reads the title at every adapter position through row, which waits for layout first. Each
     * position needs a laid-out view holder.
     */
    private static List<String> listed(MainActivity activity) {
        List<String> labels = new ArrayList<>();
        RecyclerView list = screen(activity).getView().findViewById(R.id.rvAppList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            labels.add(text(row(activity, i), R.id.tvTitle));
        return labels;
    }

    @Test
    public void addingAppsToTheSafelistKeepsThemOffTheMainScreenAcrossRestarts() throws Exception {
        installApp("com.example.alpha", "alpha", 2048);
        installApp("com.example.beta", "Beta", 3000);
        MainActivity activity = launchToMainScreen();
        chooseOption(activity, "Safelist");
        waitForScreen(activity, SafelistFragment.class);
        // From the safelist, the add action opens the picker, which lists both installed test
        // apps.
        activity.findViewById(R.id.action_add).performClick();
        View add = waitForScreen(activity, SafelistAddFragment.class).getView();
        assertEquals(List.of("alpha", "Beta"), listed(activity));
        assertEquals("Select apps to add", text(add, R.id.tvSelected));
        // With nothing picked, the header asks for a pick and Add stays disabled.
        assertFalse(add.findViewById(R.id.btAdd).isEnabled());

        // Row 1 is Beta, and picking it updates the count text.
        row(activity, 1).performClick();
        assertEquals("1 app selected", text(add, R.id.tvSelected));
        add.findViewById(R.id.btAdd).performClick();
        waitForScreen(activity, SafelistFragment.class);
        // After Add, the safelist shows Beta and the stored set holds its package name. The main
        // screen, reached by Back, lists only alpha.
        assertEquals(List.of("Beta"), listed(activity));
        assertEquals(Set.of("com.example.beta"), PrefManager.getInstance().getSafelist());
        activity.onBackPressed();
        waitForScreen(activity, MainScreenFragment.class);
        assertEquals(List.of("alpha"), listed(activity));

        // A fresh launch reads the stored list, so only beta is marked ignored.
        for (AppInfo app : launchToMainScreen().getAppList())
            assertEquals(app.name.equals("com.example.beta"), app.ignored);
    }

    @Test
    public void removingAppsFromTheSafelistBringsThemBackToTheMainScreen() throws Exception {
        installApp("com.example.alpha", "alpha", 2048);
        installApp("com.example.beta", "Beta", 3000);
        // Safelisted before launch, beta is missing from the main screen.
        PrefManager.getInstance().putToSafelist("com.example.beta");
        MainActivity activity = launchToMainScreen();
        assertEquals(List.of("alpha"), listed(activity));
        chooseOption(activity, "Safelist");
        View safelist = waitForScreen(activity, SafelistFragment.class).getView();
        assertEquals(List.of("Beta"), listed(activity));
        // Remove stays disabled until a row is picked.
        assertFalse(safelist.findViewById(R.id.btRemove).isEnabled());

        row(activity, 0).performClick();
        // Removing returns straight to the main screen, which lists both apps again, and beta
        // leaves the stored list.
        safelist.findViewById(R.id.btRemove).performClick();
        waitForScreen(activity, MainScreenFragment.class);
        assertEquals(List.of("alpha", "Beta"), listed(activity));
        assertFalse(PrefManager.getInstance().getSafelist().contains("com.example.beta"));

        // A tap on the main screen made anew counts the apps it lists now.
        row(activity, 0).performClick();
        View main = screen(activity).getView();
        assertEquals("2 apps are slowing your phone", text(main, R.id.tvApps));
        // alpha's tap took its 2048 bytes off, leaving beta's 3000 bytes, about 2.9 KB, shown as 3
        // KB.
        assertEquals("Speed up (3 KB)", text(main, R.id.btSpeedUp));
    }

    @Test
    public void anEmptySafelistShowsTheEmptyText() throws Exception {
        MainActivity activity = launchToMainScreen();
        chooseOption(activity, "Safelist");
        View safelist = waitForScreen(activity, SafelistFragment.class).getView();
        // With nothing safelisted, the empty text shows and Remove is hidden.
        assertEquals(View.VISIBLE, safelist.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, safelist.findViewById(R.id.btRemove).getVisibility());
    }

    @Test
    public void anOlderBlacklistIsReadAndTheFirstChangeStoresItAsTheSafelist() throws Exception {
        installApp("com.example.beta", "Beta", 3000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Only the older BLACKLIST key, stored as a string set, holds beta.
        prefs.edit().putStringSet("BLACKLIST", Set.of("com.example.beta")).commit();
        // It is read as the safelist, so beta alone is ignored.
        for (AppInfo app : launchToMainScreen().getAppList())
            assertEquals(app.name.equals("com.example.beta"), app.ignored);

        // The first change writes SAFELIST as one semicolon-separated string that holds both the
        // old entry and the new one.
        PrefManager.getInstance().putToSafelist("com.example.gamma");
        assertEquals(Set.of("com.example.beta", "com.example.gamma"),
                Set.of(prefs.getString("SAFELIST", "").split(";")));
        // Removal then works on that stored list and leaves only gamma.
        PrefManager.getInstance().removeFromSafelist("com.example.beta");
        assertEquals(Set.of("com.example.gamma"), PrefManager.getInstance().getSafelist());
    }
}
