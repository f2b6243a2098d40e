/*
 * Banner ad config: an on/off flag and unit id list, null by default.
 */
package com.support.utils

data class Banner(
    val enabled: Boolean? = null,
    val bannerIds: List<String>? = null
)
