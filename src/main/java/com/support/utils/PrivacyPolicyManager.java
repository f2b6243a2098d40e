/*
 * Shows a one-time privacy policy consent dialog, driven by a JSON string and a policy version
 * stored in preferences. managePrivacyPolicy passes the string to showPolicyDialog, which calls
 * getPrivacyPolicyData to parse it and decide whether the dialog is needed. Tapping Agree stores
 * the new version, so the same or an older version is not shown again. The dialog's last words
 * open the policy URL in WebViewActivity.
 */
package com.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.support.activities.WebViewActivity;
import com.support.commons.AppLog;
import com.support.preference.PreferenceUtils;

import java.io.StringReader;

public class PrivacyPolicyManager {
    private static final String TAG = "PrivacyPolicyManager";
    private final Context context;

    public PrivacyPolicyManager(Context context) {
        this.context = context;
    }

    public void managePrivacyPolicy(String privacyPolicy) {
        AppLog.d(TAG, "managePrivacyPolicy() called with: privacyPolicy = [" + privacyPolicy + "]");
        showPolicyDialog(privacyPolicy);
    }

    /**
     * Reads the accepted version. 0 means no version has been accepted yet, which also selects the
     * first-time wording.
     */
    private int getPrivacyPolicyVersion() {
        return PreferenceUtils.getIntegerPreference(context, Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, 0);
    }

    private void setPrivacyPolicyVersion(int privacyPolicyVersion) {
        PreferenceUtils.setIntegerPreference(context, Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, privacyPolicyVersion);
    }

    private void showPolicyDialog(String privacyPolicy) {
        try {
            PrivacyPolicyModel privacyPolicyModel = getPrivacyPolicyData(privacyPolicy);
            if (privacyPolicyModel != null) {
                // Not cancelable, so the user must choose a button. Exit casts the context, so it
                // must be an Activity.
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("Privacy Policy")
                        .setMessage(Html.fromHtml(privacyPolicyModel.getMessage()))
                        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the version from the JSON, so the next call with the same
                                // version returns null and shows nothing.
                                setPrivacyPolicyVersion(privacyPolicyModel.getPolicyVersion());
                            }
                        })
                        .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
                // The shown text is replaced with a SpannableString of the raw message, so a
                // ClickableSpan can be put on its tail.
                TextView tv = dialog.findViewById(android.R.id.message);
                String longText = privacyPolicyModel.getMessage();
                SpannableString ss = new SpannableString(longText);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        AppLog.e(TAG, "onClick: called");
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra(Utils.BundleKeys.KEY_WEB_URL, privacyPolicyModel.getPolicyUrl());
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        // Keeps the link's colour but drops the underline.
                        textPaint.setUnderlineText(false);
                    }
                };
                // The span covers the last getSpannableTextLength() characters. For example, with
                // the first-time wording the length is 14, so it covers the final "Privacy
                // Policy".
                ss.setSpan(clickableSpan, longText.length() - privacyPolicyModel.getSpannableTextLength(), longText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ss);
                // Without LinkMovementMethod, taps on the span would not reach onClick.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the parsed version is not newer than the stored one. For example, stored 3
     * and JSON 3 give null, while stored 2 and JSON 3 give a model. If anything throws, the trace
     * is printed and whatever model was built so far (null if parsing failed) is returned.
     */
    public PrivacyPolicyModel getPrivacyPolicyData(String privacyPolicy) {
        PrivacyPolicyModel privacyPolicyModel = null;
        try {
            int privacyPolicyVersion = getPrivacyPolicyVersion();
            JsonReader reader = new JsonReader(new StringReader(privacyPolicy));
            // Lenient mode lets Gson accept loosely formatted JSON.
            reader.setLenient(true);
            privacyPolicyModel = new Gson().fromJson(reader, PrivacyPolicyModel.class);

            if (privacyPolicyModel.getPolicyVersion() <= privacyPolicyVersion) {
                return null;
            }

            String message;
            String spannable;
            // The message built here replaces any message in the JSON.
            if (privacyPolicyVersion == 0) {
                spannable = "Privacy Policy";
                message = "By continuing, you consent to the use of this app in accordance with the terms of our Privacy Policy";
            } else {
                spannable = "Updated Privacy Policy";
                message = "We have just updated our policy. By continuing, you consent to the use of this app in accordance with the terms of our Updated Privacy Policy";
            }
            privacyPolicyModel.setMessage(message);
            privacyPolicyModel.setSpannableTextLength(spannable.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privacyPolicyModel;
    }
}
