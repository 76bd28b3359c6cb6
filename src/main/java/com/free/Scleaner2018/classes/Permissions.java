/*
 * Reports whether DELETE_CACHE_FILES, which gates the cache-stats lookup in Utils, or
 * WRITE_EXTERNAL_STORAGE is currently granted to the app; both checks go through one ContextCompat
 * comparison against PERMISSION_GRANTED.
 */
package com.free.Scleaner2018.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Permissions {
    public static boolean canCleanInternalCache(Context context) {
        return hasPermission(context, Manifest.permission.DELETE_CACHE_FILES);
    }

    public static boolean canCleanExternalCache(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean hasPermission(Context context, String permissionName) {
        return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }
}
