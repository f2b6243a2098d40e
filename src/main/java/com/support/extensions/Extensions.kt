package com.support.extensions

import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/**
 * Re-indents this JSON text with [space] spaces per level. Text starting with "[" is read as an
 * array, anything else as an object; invalid JSON throws org.json.JSONException.
 */
fun String.formatJson(space: Int): String {
    // Trimming first lets leading whitespace before "[" still select the array path. For example,
    // " [1]" formats as an array.
    val trimmed = trim()
    return if (trimmed.startsWith("[")) {
        JSONArray(trimmed).toString(space)
    } else {
        JSONObject(trimmed).toString(space)
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
