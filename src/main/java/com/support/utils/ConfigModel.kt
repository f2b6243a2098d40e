/*
 * Holds the app's configuration as nullable Gson-mapped fields; the companion parses a JSON string
 * into it and toJsonForJava writes it back as indented text.
 */
package com.support.utils

import com.google.gson.Gson
import com.support.extensions.formatJson

data class ConfigModel(

    val name: String? = null,
    val packageName: String? = null,
    val banner: Banner? = null,
    val interstitial: Interstitial? = null,
    val nativeBannerPosition: Int? = 1,
    val nativeInterstitialPosition: Int? = 1,
    var nativeInterstitial: NativeInterstitial? = null,
    val nativeBanner: NativeBanner? = null,
    val rectangle: Rectangle? = null,
    val appOpen: AppOpen? = null,
    val moreApps: MoreApps? = null,
    val appVersion: AppVersion? = null,
    val privacyPolicy: PrivacyPolicy? = null
) {

    companion object {
        /**
         * Parses the whole string in one Gson call, so nested sections are filled in the same pass
         * and unknown keys are skipped.
         */
        fun fromJsonJava(configModelString: String): ConfigModel {
            return Gson().fromJson(configModelString, ConfigModel::class.java)
        }
    }

    fun toJsonForJava(): String {
        // Gson emits compact single-line JSON, so formatJson re-indents it at four spaces per
        // level.
        val space = 4
        val json = Gson().toJson(this, ConfigModel::class.java)
        return json.formatJson(space)
    }

}
