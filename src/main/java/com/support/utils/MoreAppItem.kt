package com.support.utils

/**
 * One promoted app in the more-apps config; missing JSON keys stay null.
 */
data class MoreAppItem(
    val appName: String? = null,
    val iconUrl: String? = null,
    val packageName: String? = null
)
