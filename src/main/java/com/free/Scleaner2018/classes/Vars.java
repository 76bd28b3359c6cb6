/*
 * Shared constants: the log tag, ids for the cache notification and its service, and first and
 * repeat delays of one and two days.
 */
package com.free.Scleaner2018.classes;

import android.app.AlarmManager;

public class Vars {
    public static final String TAG = "OrangeCleaner";
    public static final int NOTIFICATION_ID = 17;
    public static final int NOTIFICATION_SERVICE_ID = 7;
    public static final long NOTIFICATION_SERVICE_FIRST_START_DELAY = AlarmManager.INTERVAL_DAY;
    public static final long NOTIFICATION_SERVICE_NEXT_START_DELAY = AlarmManager.INTERVAL_DAY * 2;
}
