/*
 * Shows a consent dialog that can't be dismissed, as soon as an instance is constructed, but only
 * when the given policy's version differs from the version of the policy last agreed to. The
 * agreed policy is read from shared preferences as Gson JSON. Agree writes the current policy back
 * under the same key, so later checks match. Exit finishes the Activity and ends the process. The
 * trailing policy phrase of the message becomes tappable and opens the policy URL in
 * WebViewActivity.
 */
package com.support.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.support.activities.WebViewActivity
import com.support.extensions.formatJson
import com.support.preference.SharedPrefsHelper
import kotlin.system.exitProcess

class PrivacyPolicyManagerKotlin(
    private val context: Context,
    private val privacyPolicy: PrivacyPolicy
) {

    /**
     * Constructing the object is the whole entry point: the version check and the dialog run right
     * here.
     */
    init {
        showPolicyDialog()
    }

    private fun showPolicyDialog() {
        try {
            val sharedPrefsHelper = SharedPrefsHelper(context)
            val agreedPolicyJson: String? = sharedPrefsHelper.getString(Utils.PreferenceKeys.KEY_AGREED_PRIVACY_POLICY)
            // No stored string means no earlier agreement, so agreedPolicy stays null.
            val agreedPolicy = if (agreedPolicyJson != null) {
                Gson().fromJson<PrivacyPolicy>(
                    agreedPolicyJson,
                    object : TypeToken<PrivacyPolicy>() {}.type
                )
            } else null

            // A null stored policy compares unequal to any non-null version, so a first run shows
            // the dialog; if both versions are null, nothing is shown.
            if (privacyPolicy.policyVersion != agreedPolicy?.policyVersion) {

                var message: String
                var underlineTextStartWith: String

                // A missing or zero stored version gets first-time wording; any other stored
                // version, e.g. 2 against an incoming 3, gets the update wording.
                if ((agreedPolicy?.policyVersion ?: 0) == 0) {
                    message =
                        "By continuing, you consent to the use of this app in accordance with the terms of our Privacy Policy"
                    underlineTextStartWith = "Privacy Policy"
                } else {
                    message =
                        "We have just updated our policy. By continuing, you consent to the use of this app in accordance with the terms of our Updated Privacy Policy"
                    underlineTextStartWith = "Updated Privacy Policy"
                }

                val dialog: AlertDialog = AlertDialog.Builder(context)
                    .setTitle("Privacy Policy")
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton("Agree") { _, _ ->
                        sharedPrefsHelper.putValue(
                            Utils.PreferenceKeys.KEY_AGREED_PRIVACY_POLICY,
                            Gson().toJson(privacyPolicy, PrivacyPolicy::class.java)
                                .formatJson(4)
                        )
                    }
                    .setNegativeButton("Exit") { _, _ ->
                        (context as Activity).finish()
                        // Runs after the context is cast to Activity and finished; the whole
                        // process then exits with status 0.
                        exitProcess(0)
                    }
                    .setCancelable(false)
                    .create()

                // The message TextView exists only once the dialog is shown, so the span setup
                // below must follow this call.
                dialog.show()

                val messageView: TextView = dialog.findViewById<View>(android.R.id.message) as TextView
                // Built from the plain message string, so this text replaces what setMessage
                // displayed.
                val spannableString = SpannableString(message)
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Log.e("onClick: called")
                        val intent = Intent(context, WebViewActivity::class.java)
                        intent.putExtra(Utils.BundleKeys.KEY_WEB_URL, privacyPolicy.policyUrl)
                        context.startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Keeps the span's default link styling except the underline.
                        ds.isUnderlineText = false
                    }
                }

                // The span covers the message's final phrase: length minus 14 up to length covers
                // "Privacy Policy", and the update wording uses its last 22 characters for
                // "Updated Privacy Policy". This works only while each message ends with its
                // phrase.
                spannableString.setSpan(
                    clickableSpan,
                    message.length - underlineTextStartWith.length,
                    message.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                messageView.text = spannableString
                // Without a link movement method, taps never reach the ClickableSpan.
                messageView.movementMethod = LinkMovementMethod.getInstance()
            }
        } catch (e: Exception) {
            // Any failure, such as malformed stored JSON or a failed TextView cast, is printed,
            // and the remaining steps are skipped.
            e.printStackTrace()
        }
    }

}
