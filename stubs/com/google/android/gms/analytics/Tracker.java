/*
 * Stand-in for the analytics library's Tracker: it adds the current screen name to each hit and
 * logs the hit instead of sending it. No hit leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (mScreenName != null)
            params.put("&cd", mScreenName);
        Log.i("Analytics", "Hit: " + params);
    }
}
