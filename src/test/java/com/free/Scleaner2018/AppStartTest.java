/*
 * Starts the app from its launcher intent with storage mounted and write permission granted, and
 * checks that the first screen shown is the scanning screen.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.Scleaner2018.fragments.ScanningFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentWithStorageGrantedOpensTheScanningScreen() {
        grantStorage();
        MainActivity activity = fromLauncher().create().get();
        // Runs the work posted to the main looper during create before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof ScanningFragment);
    }
}
