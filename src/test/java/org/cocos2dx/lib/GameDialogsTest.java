/*
 * Robolectric tests for the game's dialogs, each found through
 * ShadowAlertDialog.getLatestAlertDialog, so a check always sees the dialog shown last. game()
 * stores policy version 1 before start so that no consent dialog appears, then waits for the
 * banner and the rectangle ad, which the exit dialog embeds. The consent tests start without that
 * preference, so the consent dialog is the first one shown. Update checks feed loadPromotion a
 * config holding only appVersion and then call checkForAppUpdate.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.cocos2dx.lib.Cocos2dxActivity.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.support.activities.WebViewActivity;
import com.support.preference.PreferenceUtils;
import com.support.utils.ConfigModel;
import com.support.utils.Utils;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** App update, the exit dialog and privacy consent at game start. */
@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {
    /**
     * Both the consent link and the web page it opens must use this URL.
     */
    private static final String POLICY_URL = "http://publisher.example/privacy-policy.html";

    /** The game with its policy already agreed and its ads started (banner and rectangle loaded). */
    private static ActivityController<AppActivity> game() throws Exception {
        // A stored version of 1 counts as agreed, so no consent dialog covers the other dialogs.
        PreferenceUtils.setIntegerPreference(RuntimeEnvironment.getApplication(), Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, 1);
        ActivityController<AppActivity> c = GameTestSupport.startGame();
        // The exit dialog moves exitAdView into itself, so the test waits until that view exists.
        GameTestSupport.idleUntil(() -> banner_rl.getChildCount() > 0 && exitAdView != null);
        return c;
    }

    /** The update check against a config whose latest version is the given one; the dialog it shows, if any. */
    private static AlertDialog checkUpdate(AppActivity game, int latest, boolean forced) {
        game.loadPromotion(ConfigModel.Companion.fromJsonJava(
                "{'appVersion':{'versionCode':" + latest + ",'shouldForceUpdate':" + forced + "}}"));
        game.checkForAppUpdate();
        // Returns null when no dialog has been shown since start, and otherwise the newest one,
        // even if it is older than this check.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forcedUpdateCannotBeDismissedOpensTheStoreAndComesBackOnResume() throws Exception {
        ActivityController<AppActivity> c = game();
        AlertDialog dialog = checkUpdate(c.get(), 2, true);
        assertTrue(dialog.isShowing());
        assertEquals("Update available", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // A forced update can't be cancelled and has no visible Later button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTestSupport.idle();
        Intent store = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.welvovia.android", store.getDataString());

        // Coming back from the store page shows a new update dialog, so a forced update can't be
        // skipped.
        c.pause().stop().restart().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void onlyANewerVersionAsksAndAnOptionalUpdateStaysAwayAfterLater() throws Exception {
        ActivityController<AppActivity> c = game();
        // A latest version of 1 shows no dialog, while 2 does.
        assertNull(checkUpdate(c.get(), 1, true));

        AlertDialog dialog = checkUpdate(c.get(), 2, false);
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameTestSupport.idle();
        assertFalse(dialog.isShowing());
        c.pause().resume();
        // After Later, resuming shows no new dialog; the newest dialog is still the dismissed one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitDialogShowsTheRectangleAdAndYesHandsTheBackKeyToTheGame() throws Exception {
        AppActivity game = game().get();
        List<Integer> keys = new ArrayList<>();
        // The renderer is replaced so that key events are recorded here instead of reaching the
        // native engine.
        game.getGLSurfaceView().mCocos2dxRenderer = new Cocos2dxRenderer() {
            @Override
            public void handleKeyUp(int keyCode) {
                keys.add(keyCode);
            }
        };
        AlertDialog dialog = openExitDialog();
        assertSame(dialog.findViewById(R.id.adViewLayout), exitAdView.getParent());
        // The banner is hidden while the exit dialog is open.
        assertEquals(View.INVISIBLE, banner_rl.getVisibility());

        dialog.findViewById(R.id.ivYes).performClick();
        // Yes forwards the back key to the game as a key-up.
        assertEquals(List.of(KeyEvent.KEYCODE_BACK), keys);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noOrCancelBringsTheBannerAndGameBackEachTime() throws Exception {
        // Window focus is needed for the engine to run, so the check after closing the dialog has
        // a running engine to compare with.
        game().windowFocusChanged(true);
        float bannerScale = mFrameLayout.getScaleY();
        // 0 stands for cancelling the dialog instead of tapping a button; both paths must restore
        // the same state.
        for (int id : new int[]{R.id.ivNo, 0}) {
            AlertDialog dialog = openExitDialog();
            assertTrue(dialog.isShowing());
            // While the dialog is open, the game frame is unscaled and the engine is paused.
            assertEquals(1f, mFrameLayout.getScaleY(), 0f);
            assertFalse(GameTestSupport.engineRunning());
            if (id != 0) dialog.findViewById(id).performClick();
            else dialog.cancel();
            GameTestSupport.idle();
            assertFalse(dialog.isShowing());
            assertEquals(View.VISIBLE, banner_rl.getVisibility());
            assertEquals(bannerScale, mFrameLayout.getScaleY(), 0f);
            assertTrue(GameTestSupport.engineRunning());
        }
    }

    private static AlertDialog openExitDialog() {
        // The dialog is posted, so the looper is idled before the newest dialog is read.
        OpenKeyBackDialog();
        GameTestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void consentAtFirstStartLinksToThePolicyPageAndAgreeStoresItsVersion() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle());
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The message ends in its only link, which spans the trailing "Privacy Policy".
        assertEquals(text.length(), text.getSpanEnd(links[0]));
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.length()).toString());

        // The link opens WebViewActivity with the URL in the WEB_URL extra, and that page loads
        // the URL into the WebView that is the first child of its content.
        links[0].onClick(message);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(POLICY_URL, web.getStringExtra("WEB_URL"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(POLICY_URL, shadowOf(view).getLastLoadedUrl());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTestSupport.idle();
        assertFalse(dialog.isShowing());
        // Agree stores the policy version, here 1.
        assertEquals(1, PreferenceUtils.getIntegerPreference(game, Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, 0));
    }

    @Test
    public void refusingTheConsentClosesTheGame() throws Exception {
        AppActivity game = GameTestSupport.startGame().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameTestSupport.idle();
        assertTrue(game.isFinishing());
        // Refusing finishes the activity and stores nothing, so the default 0 comes back.
        assertEquals(0, PreferenceUtils.getIntegerPreference(game, Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, 0));
    }
}
