/*
 * Holds the enabled flag and app list, and serialises only this section to JSON indented four
 * spaces.
 */
package com.support.utils

import com.google.gson.Gson
import com.support.extensions.formatJson

data class MoreApps(
    val enabled: Boolean? = null,
    val apps: List<MoreAppItem>? = null
){
    fun toJsonForJava(): String {
        val space = 4
        val json = Gson().toJson(this, MoreApps::class.java)
        return json.formatJson(space)
    }
}
