/*
 * Checks the rules behind the numbers the app shows: how byte counts become size text, how the
 * system's reported cache sizes are counted, which files FileFinder returns and in what order, and
 * how a file that survives cleaning lowers the percent. Fake packages come from TestDevice or
 * straight from Robolectric's package manager shadow.
 */
package com.free.Scleaner2018;

import static com.free.Scleaner2018.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageStats;
import android.view.View;

import com.free.Scleaner2018.classes.AppInfo;
import com.free.Scleaner2018.classes.FileFinder;
import com.free.Scleaner2018.classes.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleaningRulesTest {

    @Test
    public void sizeTextChangesUnitAtEachPowerOf1024AndRounds() {
        String[] sizes = new String[6];
        // Traced: 1023 stays in bytes, 1024 is 1 KB, and 1536 is 1.5 KB, rounded to 2. 0xFFFFF is
        // 1048575, one byte under 1 MB, so it stays in KB and rounds to 1024. 0x100000 is exactly
        // 1 MB and 0x40000000 exactly 1 GB.
        long[] bytes = {1023, 1024, 1536, 0xFFFFF, 0x100000, 0x40000000};
        for (int i = 0; i < bytes.length; i++)
            sizes[i] = Utils.getSizeText(bytes[i], "B", "KB", "MB", "GB");
        assertEquals(List.of("1023 B", "1 KB", "2 KB", "1024 KB", "1 MB", "1 GB"), List.of(sizes));
    }

    /** The system's size query throws for a package that went away during the scan. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowGonePackage extends ShadowApplicationPackageManager {
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            if (packageName.equals("com.example.gone"))
                throw new IllegalArgumentException("Unknown package " + packageName);
            // Every other package takes the default shadow's path.
            super.getPackageSizeInfoAsUser(packageName, userId, observer);
        }
    }

    @Test
    @Config(shadows = ShadowGonePackage.class)
    public void scanCountsTheSystemsEmptyOrFailedCacheSizesAsNothing() {
        // empty reports exactly 12288 internal and 8192 external bytes, and full one byte more of
        // each.
        PackageStats empty = new PackageStats("com.example.empty");
        empty.cacheSize = 12288;
        empty.externalCacheSize = 8192;
        PackageStats full = new PackageStats("com.example.full");
        full.cacheSize = 12289;
        full.externalCacheSize = 8193;
        shadowOf(app().getPackageManager()).addPackage(packageInfo("com.example.empty", "Empty"), empty);
        shadowOf(app().getPackageManager()).addPackage(packageInfo("com.example.full", "Full"), full);
        // gone is installed with no stats, so its size query throws through the shadow above.
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.example.gone", "Gone"));
        shadowOf(app()).grantPermissions(Manifest.permission.DELETE_CACHE_FILES);

        // The expected order is empty, full, gone. empty's exact 12288 and 8192 read as nothing,
        // and full's 12289+8193=20482 lands in the internal size. gone's thrown query counts as
        // 0+0.
        List<String> sizes = new ArrayList<>();
        for (AppInfo app : launchToMainScreen().getAppList()) {
            if (app.name.startsWith("com.example."))
                sizes.add(app.cacheSize + "+" + app.externalCacheSize);
        }
        // With no files found, the system's external size is folded into the internal one.
        assertEquals(List.of("0+0", "20482+0", "0+0"), sizes);
    }

    @Test
    public void fileFinderListsEachFolderBeforeWhatItHolds() throws Exception {
        // Builds root/a/b/c and root/top, each a one-byte file.
        File root = Files.createTempDirectory("finder").toFile();
        File inner = new File(root, "a/b");
        assertTrue(inner.mkdirs());
        File deep = Files.write(new File(inner, "c").toPath(), new byte[1]).toFile();
        File top = Files.write(new File(root, "top").toPath(), new byte[1]).toFile();

        // The recursive finder returns four entries, a, a/b, a/b/c and top, with a before a/b and
        // a/b before c. The non-recursive finder stops at a and top.
        List<File> all = new FileFinder(true).findAll(root.getPath());
        assertEquals(4, all.size());
        assertTrue(all.contains(top));
        assertTrue(all.indexOf(inner.getParentFile()) < all.indexOf(inner));
        assertTrue(all.indexOf(inner) < all.indexOf(deep));
        assertEquals(2, new FileFinder(false).findAll(root.getPath()).size());
    }

    @Test
    public void aCacheFileThatCannotBeDeletedLowersTheFasterPercent() throws Exception {
        // beta holds 3000 bytes in its cache folder and 1000 in sub1.
        File[] beta = installApp("com.example.beta", "Beta", 3000, 1000);
        // CI runs as root, which deletes from read-only folders too: the file itself is made immutable.
        chattr("+i", beta[1]);
        try {
            MainActivity activity = launchToMainScreen();
            // Only the 3000-byte file goes: 3000 of 4000 bytes is 75%, and 3000 bytes, about 2.9
            // KB, shows as 3 KB.
            View results = speedUpToResults(activity, "Your phone is 75% faster");
            assertEquals("3 KB cleaned", text(results, R.id.tvSize));
            assertTrue(beta[1].exists());
        } finally {
            // Runs even when an assertion fails, so the file is not left immutable.
            chattr("-i", beta[1]);
        }
    }

    /**
     * Needs the chattr tool and a file system that supports its attributes; a nonzero exit fails
     * the test.
     */
    private static void chattr(String mode, File file) throws Exception {
        assertEquals(0, new ProcessBuilder("chattr", mode, file.getPath()).inheritIO().start().waitFor());
    }
}
