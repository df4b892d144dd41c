package com.zaltetix.megastarmillionaire.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide helpers. setActivity must run first; the preferences live in one file of the app.
 */
public class MSMUtils {

    private static final String PREFS_FILE = "com.zaltetix.megastarmillionaire.prefs";

    private static Activity activity = null;

    public static void setActivity(Activity act) {
        activity = act;
    }

    private static SharedPreferences getPreferences() {
        return activity.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or null when the key has none.
     */
    public static String LoadFromPreferences(String key) {
        return getPreferences().getString(key, null);
    }

    public static void SaveToPreferences(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
}
