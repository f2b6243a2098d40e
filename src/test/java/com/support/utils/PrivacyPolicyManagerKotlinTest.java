/*
 * Checks the privacy dialog that constructing PrivacyPolicyManagerKotlin shows for a policy
 * version, compared with what is stored under the agreement key. Pressing agree saves the policy
 * as pretty JSON, after which the same version shows no new dialog. An older stored version brings
 * the updated wording with a link that opens the policy URL in WebViewActivity.
 */
package com.support.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.support.activities.WebViewActivity;
import com.support.preference.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyManagerKotlinTest {
    static final String KEY = "AGREED_PRIVACY_POLICY";
    final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Reads the same stored preferences the manager writes to.
     */
    final SharedPrefsHelper prefs = new SharedPrefsHelper(act);

    AlertDialog check(int version) {
        // The constructor alone shows the dialog when one is due. The latest dialog is returned
        // whether or not a new one appeared.
        new PrivacyPolicyManagerKotlin(act, new PrivacyPolicy(version, "https://p.example/pp"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void agreeStoresThePolicyAndTheSameVersionAsksNoMore() {
        AlertDialog dialog = check(2);
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
        assertTrue(message(dialog).startsWith("By continuing"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved value is four-space pretty JSON, with each slash in the URL escaped.
        assertEquals("{\n    \"policyVersion\": 2,\n    \"policyUrl\": \"https:\\/\\/p.example\\/pp\"\n}", prefs.getString(KEY));
        // The same version again creates no dialog, so the latest is still the first one.
        assertSame(dialog, check(2));
    }

    @Test
    public void olderAgreedVersionAsksAgainWithALinkToTheUpdatedPolicy() {
        // Only the version is stored, and it is lower than the incoming 2.
        prefs.putValue(KEY, "{\"policyVersion\":1}");
        AlertDialog dialog = check(2);
        assertTrue(message(dialog).startsWith("We have just updated our policy."));
        TextView view = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) view.getText();
        // The message view holds a Spanned text, and its first clickable span covers exactly the
        // linked phrase.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Updated Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Clicking the span starts WebViewActivity with the policy URL as the WEB_URL extra.
        link.onClick(view);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://p.example/pp", intent.getStringExtra("WEB_URL"));
    }
}
