package com.support.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * String values in the app's default shared preferences file, the same file PreferenceUtils uses.
 */
class SharedPrefsHelper(context: Context) {
    private val preferences: SharedPreferences = PreferenceUtils.getPreferences(context)

    /**
     * Returns null when the key is absent. A key stored as another type throws ClassCastException.
     */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun putValue(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
