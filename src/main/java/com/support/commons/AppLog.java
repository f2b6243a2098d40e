/*
 * Passes error and debug messages, with the caller's tag, straight to android.util.Log; the class
 * cannot be instantiated.
 */
package com.support.commons;

import android.util.Log;

/**
 * Static logging shortcuts onto android.util.Log.
 */
public class AppLog {

    private AppLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
