/*
 * Holds shared constants, a press-feedback animation for views, and a builder for the fallback
 * configuration JSON. In that JSON, the ad unit IDs, app name and package name come from the given
 * Context's resources each time it is built. Every other value is a fixed literal.
 */
package org.cocos2dx.cpp

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import com.welvovia.android.R

object Constants {
    /**
     * Both names are compile-time constants, so every use site copies the value in; changing one
     * needs those callers rebuilt.
     */
    const val COLLECTION_NAME = "AppData"
    const val KEY_CONFIG_MODEL = "configModel"


    fun clickAnimation(view : View){
        // Scales from full size down to 80% on both axes, pivoting on the view's own centre so it
        // shrinks in place.
        val animation =
            ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        // With fillAfter off, the view snaps back to full size once the 200 ms run ends.
        animation.fillAfter = false
        animation.duration = 200
        view.startAnimation(animation)
    }

    // Default app configuration as a JSON string
    fun defaultConfig(context: Context): String {
        // trimIndent strips the shared leading indentation. The backslash-slash pairs stay
        // literally in this raw string, and JSON parsers read each pair as a plain slash.
        return """
        {
          "appOpen": {
            "appOpenId": "${context.getString(R.string.admob_app_open_id)}",
            "enabled": false
          },
          "appVersion": {
            "shouldForceUpdate": true,
            "versionCode": 1,
            "versionName": "1.0.0"
          },
          "banner": {
            "bannerIds": [
              "${context.getString(R.string.admob_banner_id)}"
            ],
            "enabled": true
          },
          "interstitial": {
            "enabled": true,
            "interstitialIds": [
              "${context.getString(R.string.admob_interstitial_id)}"
            ],
            "onLevelItemClick": true,
            "onLoadLevel": false,
            "onResumeLevel": false
          },
          "moreApps": {
            "apps": [
              {
                "appName": "Animal Memory Match",
                "iconUrl": "https:\/\/play-lh.googleusercontent.com\/-tcTImnZX7ueeJPNh7aCUNi_Ik34fumyTY9OymDE73CCtzZGtM3koWokoFCV5lz5hY4=s180",
                "packageName": "com.animalmemorymatch.android"
              }
            ],
            "enabled": true
          },
          "name": "${context.getString(R.string.app_name)}",
          "packageName": "${context.packageName}",
          "privacyPolicy": {
            "policyUrl": "http:\/\/publisher.example\/privacy-policy.html",
            "policyVersion": 1
          },
          "rectangle": {
            "enabled": true,
            "onAppExit": true,
            "onDrawingExit": true,
            "rectangleIds": [
              "${context.getString(R.string.admob_rectangle_id)}"
            ]
          }
        }
    """.trimIndent()
    }
}
