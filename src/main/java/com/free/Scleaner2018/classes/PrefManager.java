/*
 * Keeps the user's safelist of package names in the default SharedPreferences behind a
 * process-wide singleton. The set is stored as one ';'-joined string through the compat helpers
 * rather than as a native string set. Every change reads the whole set, edits the copy and writes
 * it back.
 */
package com.free.Scleaner2018.classes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PrefManager {
    private SharedPreferences mPreferences;

    private static PrefManager mInstance;
    /**
     * Preference key for the safelist, whose value is the joined string.
     */
    private static String SAFELIST = "SAFELIST";

    private PrefManager(Context appContext) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Must run before getInstance, which otherwise returns null; each call replaces the instance.
     * Only the application context is kept, so the singleton holds no shorter-lived context such
     * as an activity.
     */
    public static void initInstance(Context appContext) {
        mInstance = new PrefManager(appContext.getApplicationContext());
    }

    public static PrefManager getInstance() {
        return mInstance;
    }

    /**
     * Returns a new mutable set on every call, so changes to it are not stored until written back
     * through compatPutStringSet.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getSafelist() {
        Set<String> list;

        // Only SAFELIST is ever written, so after the first add or remove the legacy BLACKLIST set
        // is no longer read.
        if (mPreferences.contains(SAFELIST))
            list = PrefManager.compatGetStringSet(mPreferences, SAFELIST, new HashSet<String>());
        else // Fall back to a copy of the older "BLACKLIST" string set, which the store owns
            list = Versions.isHoneycomb() && mPreferences.contains("BLACKLIST")
                    ? new HashSet<String>(mPreferences.getStringSet("BLACKLIST", null))
                    : new HashSet<String>();

        return list;
    }

    /**
     * Nothing is written when the package is already listed; removeFromSafelist likewise writes
     * only when the package was present.
     */
    public void putToSafelist(String packageName) {
        Set<String> list = getSafelist();

        if (!list.contains(packageName)) {
            list.add(packageName);
            PrefManager.compatPutStringSet(mPreferences, SAFELIST, list);
        }
    }

    public void removeFromSafelist(String packageName) {
        Set<String> list = getSafelist();

        if (list.contains(packageName)) {
            list.remove(packageName);
            PrefManager.compatPutStringSet(mPreferences, SAFELIST, list);
        }
    }


    // StringSet helpers that store the set as a single ';'-joined string

    public static Set<String> compatGetStringSet(SharedPreferences prefs, String key, Set<String> defValues) {
        // defValues is returned only when the key is absent; a present key is always unpacked into
        // a new set.
        return prefs.contains(key) ? unpackStringSet(prefs.getString(key, null)) : defValues;
    }

    public static void compatPutStringSet(SharedPreferences prefs, String key, Set<String> values) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit()
                .putString(key, packStringSet(values))
                .apply();

    }

    /**
     * Element order follows the set's iteration order, which a HashSet does not fix.
     */
    private static String packStringSet(Set<String> values) {
        return TextUtils.join(";", values);
    }

    private static Set<String> unpackStringSet(String rawValues) {
        // Example: "a;b;a" splits into three parts and becomes the set {"a", "b"}, since
        // duplicates collapse.
        String[] values = rawValues.split(";");
        Set<String> resultSet = new HashSet<>();
        Collections.addAll(resultSet, values);

        return resultSet;
    }
}
