package com.free.Scleaner2018;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.free.Scleaner2018.fragments.ScanningFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentWithStorageGrantedOpensScanning() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState("mounted");
        System.out.println("EXT " + app.getExternalFilesDir(null) + " | " + Environment.getExternalStorageDirectory() + " | " + app.getExternalCacheDir());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("FRAG " + activity.getSupportFragmentManager().findFragmentById(R.id.container));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof ScanningFragment);
    }
}
