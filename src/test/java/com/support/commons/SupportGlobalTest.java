/*
 * Checks SupportGlobal's helpers on a live activity: the app name, copying text to the clipboard,
 * a plain message dialog, and a rate dialog whose positive button opens a store page. Dialog tests
 * share shown(), which asserts the latest dialog's texts and buttons, presses its positive button
 * and confirms the dialog closed. Rate tests then read the activity that button started: the
 * market scheme by default, or the web page when only that intent resolves.
 */
package com.support.commons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SupportGlobalTest {
    final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * SupportGlobal is built on the activity, which supplies the context for dialogs, the
     * clipboard and started activities.
     */
    final SupportGlobal global = new SupportGlobal(act);

    /** Checks the latest dialog's texts and buttons, then presses its first button. */
    static void shown(String title, String message, String... buttons) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        for (int i = 0; i < buttons.length; i++) {
            // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so subtracting i checks buttons in
            // the order positive, negative, neutral.
            assertEquals(buttons[i], dialog.getButton(AlertDialog.BUTTON_POSITIVE - i).getText().toString());
        }
        // Pressing the positive button and draining the looper must dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appNameAndClipboard() {
        assertEquals("Welvovia", global.getAppName());
        // The return value is a confirmation text built from the copied string.
        assertEquals("abc copied to clipboard.", global.copyStringToClipboard("abc"));
        assertEquals("abc", act.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void messageDialogShowsTheGivenTextsOrDefaults() {
        global.showMessageDialog("T", "Hi", "Go");
        shown("T", "Hi", "Go");
        // A null title becomes empty, an empty message is replaced by a prompt, and a null button
        // label becomes "Ok".
        global.showMessageDialog(null, "", null);
        shown("", "Please, pass your message string.", "Ok");
    }

    @Test
    public void rateDialogDefaultsAndRateNowOpensTheMarket() {
        // All-null arguments produce the default title, a message with the app name, and two
        // buttons; shown() presses "Rate now".
        global.showRateDialog(null, null, null, null);
        shown("Rate this app", "If you enjoy using Welvovia, please take a moment to rate it. Thanks for your support!",
                "Rate now", "Rate later");
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // By default the market scheme for this package is opened.
        assertEquals("market://details?id=com.welvovia.android", intent.getDataString());
    }

    @Test
    public void rateNowWithoutAStoreOpensTheStorePageOnTheWeb() {
        // checkActivities(true) makes startActivity throw for any intent that nothing resolves.
        // Only the web store URL is registered, so the market intent fails and the web page is
        // started instead.
        shadowOf(act.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welvovia.android"));
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        global.showRateDialog(null, null, null, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getDataString(), shadowOf(act).getNextStartedActivity().getDataString());
    }
}
