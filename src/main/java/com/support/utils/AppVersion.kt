/*
 * Config for version checks; every field defaults to null when not supplied.
 */
package com.support.utils

data class AppVersion(
    val shouldForceUpdate: Boolean? = null,
    val versionCode: Int? = null,
    val versionName: String? = null
)
