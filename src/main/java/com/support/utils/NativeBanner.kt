/*
 * Native banner settings; enabled and ids are mutable, others read-only.
 */
package com.support.utils

data class NativeBanner(
    var enabled: Boolean? = null,
    var nativeBannerIds: List<String>? = null,
    val shouldAnimateActionButton: Boolean? = null,
    val bannerRefreshTimer: Int? = null
)
