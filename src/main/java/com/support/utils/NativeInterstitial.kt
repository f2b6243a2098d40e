/*
 * Holds an optional enabled flag and a reassignable, nullable list of native interstitial IDs.
 */
package com.support.utils

data class NativeInterstitial(
    val enabled: Boolean? = null,
    var nativeInterstitialIds: List<String>? = null
)
