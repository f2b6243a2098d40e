/*
 * Config for the app-open ad: unit id and on/off flag, null by default.
 */
package com.support.utils

data class AppOpen(
    val appOpenId: String? = null,
    val enabled: Boolean? = null
)
