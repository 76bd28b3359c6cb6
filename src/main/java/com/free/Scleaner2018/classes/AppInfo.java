/*
 * Mutable record for one installed package: its name, display label and icon, internal and
 * external cache sizes in bytes, and two selection flags.
 */
package com.free.Scleaner2018.classes;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String name;
    public String label;
    public long cacheSize;
    public long externalCacheSize;
    public boolean doClear;
    public boolean ignored;
    public Drawable icon;

    public long getTotalCacheSize() {
        return cacheSize + externalCacheSize;
    }
}
