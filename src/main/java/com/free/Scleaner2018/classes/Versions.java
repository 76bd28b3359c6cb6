/*
 * Answers, from Build.VERSION.SDK_INT, whether the device's API level is at or above each of five
 * named releases, Honeycomb through Marshmallow. Each check compares with >=, so a later release
 * passes every earlier check too.
 */
package com.free.Scleaner2018.classes;

import android.os.Build;

/**
 * Tells whether the device runs at least a given Android release.
 */
public class Versions {
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
