/*
 * Interstitial settings: nullable flags for level events plus a mutable id list.
 */
package com.support.utils

data class Interstitial(
    val enabled: Boolean? = null,
    val onLoadLevel: Boolean? = null,
    val onResumeLevel: Boolean? = null,
    val onLevelItemClick: Boolean? = null,
    var interstitialIds: List<String>? = null
)
