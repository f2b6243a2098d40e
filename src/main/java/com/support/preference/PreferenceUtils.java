/*
 * Each call looks up one private preferences file by name, then reads or writes a single int key.
 */
package com.support.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Integer values in the app's default shared preferences file, the same file SharedPrefsHelper
 * uses.
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * Package name plus "_preferences" in private mode is the default shared preferences file
     * name, so these values live in the app's default preferences.
     */
    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background.
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
