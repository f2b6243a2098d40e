/*
 * Kotlin object whose functions pass straight to android.util.Log at error, debug, warning and
 * verbose level; only e and v also take a tag.
 */
package com.support.utils

/**
 * Logging onto android.util.Log; calls without a tag use DEFAULT_TAG.
 */
object Log {
    /**
     * The test waits on log lines under this same tag.
     */
    private const val DEFAULT_TAG = "SupportLibrary"

    fun e(message: String) {
        android.util.Log.e(DEFAULT_TAG, message)
    }

    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }

    fun d(message: String) {
        android.util.Log.d(DEFAULT_TAG, message)
    }

    fun w(message: String) {
        android.util.Log.w(DEFAULT_TAG, message)
    }

    fun v(message: String) {
        android.util.Log.v(DEFAULT_TAG, message)
    }

    fun v(tag: String, message: String) {
        android.util.Log.v(tag, message)
    }
}
