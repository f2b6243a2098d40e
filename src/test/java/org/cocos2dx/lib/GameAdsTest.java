/*
 * Robolectric tests that drive the game activity's ad flows and check them through static state of
 * Cocos2dxActivity, such as banner_rl, mFrameLayout, exitAdView and mInterstitialAd. Each test
 * starts the game through GameTestSupport and waits for the "onCreate() initialize status" log. It
 * then either checks the default ads or clears them and loads a JSON config through loadPromotion,
 * which starts the ads a second time. Results are read from views, from private statics by
 * reflection, and from TestHost log counts, so several assertions depend on exact log text. The
 * rules tests cover the waterfall: ids are tried in list order, and a native pool is tried when
 * the list reaches the configured position.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxActivity.*;
import static org.cocos2dx.lib.GameTestSupport.idle;
import static org.cocos2dx.lib.GameTestSupport.idleUntil;
import static org.cocos2dx.lib.GameTestSupport.startGame;
import static com.support.TestHost.logs;
import static org.cocos2dx.lib.GameTestSupport.staticField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.support.BaseApplication;
import com.support.native_ad.NativeAdActivityJava;
import com.support.native_ad.NativeAdsPool;
import com.support.utils.ConfigModel;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameAdsTest {
    /**
     * The tests expect loads with this id to succeed, while the ids 'x' and 'y' are expected to
     * fail.
     */
    private static final String G1 = "ca-app-pub-1111111111111111/1111111111";
    /**
     * Used as a native ad id; the tests expect its ads to carry the headline "Test ad for " plus
     * this id.
     */
    private static final String G2 = "ca-app-pub-2222222222222222/2222222222";

    // ---- jobs ----

    @Test
    public void startFillsBannerRectangleAndInterstitial() throws Exception {
        AppActivity game = game();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The content root holds the game frame first and the banner container second, so the
        // banner is drawn over the game.
        assertSame(mFrameLayout, content.getChildAt(0));
        assertSame(banner_rl, content.getChildAt(1));
        assertEquals(Gravity.BOTTOM, banner_rl.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(mFrameLayout.getChildAt(0) instanceof Cocos2dxEditBox);
        assertSame(game.getGLSurfaceView(), mFrameLayout.getChildAt(1));
        AdView banner = (AdView) banner_rl.getChildAt(0);
        assertEquals(game.getString(R.string.admob_banner_id), banner.getAdUnitId());
        float s = Cocos2dxActivity.getScalePercentage();
        assertTrue(s > 0);
        // The game frame is shrunk by the banner's share of the screen, so a share of 0.1 gives a
        // scaleY of 0.9.
        assertEquals(1 - s, mFrameLayout.getScaleY(), 1e-5);
        assertEquals(game.getString(R.string.admob_rectangle_id), exitAdView.getAdUnitId());
        assertSame(exitView.findViewById(R.id.adViewLayout), exitAdView.getParent());
        assertEquals(1, logs("Cocos2dxActivity", "Admob ads: Rectangle onAdLoaded"));
        assertNotNull(staticField("mInterstitialAd"));
        assertEquals(0, logs("AppOpenManager", "AppOpenAd")); // disabled in the default config
    }

    @Test
    public void showFullAdShowsInterstitialAndReloadsAfterDismissal() throws Exception {
        game();
        Object first = staticField("mInterstitialAd");
        Cocos2dxActivity.showFullAd();
        // After dismissal a fresh interstitial replaces the shown one, so the wait ends only when
        // the field holds a different, non-null object.
        idleUntil(() -> interstitial() != null && interstitial() != first);
        assertEquals(1, logs("TAGIntersitial", "The ad was shown."));
        assertEquals(1, logs("TAGIntersitial", "The ad was dismissed."));
    }

    @Test
    public void showFullAdFallsBackToNativeAdActivity() throws Exception {
        // With the interstitial section disabled, showFullAd has only the native interstitial pool
        // to draw on.
        AppActivity game = game("{'interstitial':{'enabled':false},'nativeInterstitial':{'enabled':true,'nativeInterstitialIds':['" + G2 + "']}}");
        NativeAdsPool pool = staticField("nativeInterstitialAdsPool");
        assertTrue(pool.hasAd());
        Cocos2dxActivity.showFullAd();
        idle();
        // The native ad opens in a separate activity started for a result. The ad is handed over
        // through the application's nativeAd field and is taken out of the pool.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(NativeAdActivityJava.class.getName(), intent.getComponent().getClassName());
        assertEquals("Test ad for " + G2, ((BaseApplication) game.getApplication()).nativeAd.getHeadline());
        assertFalse(pool.hasAd());

        NativeAdActivityJava ad = Robolectric.buildActivity(NativeAdActivityJava.class, intent).setup().get();
        assertEquals("Test ad for " + G2, ((TextView) ad.findViewById(com.support.library.R.id.ad_headline)).getText());
        View close = ad.findViewById(com.support.library.R.id.btnClose);
        // The close button starts hidden and back presses are swallowed, so the ad can't be left
        // at once; after 5 s of idling the button shows.
        assertEquals(View.INVISIBLE, close.getVisibility());
        ad.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(ad.isFinishing());

        // Returning any result, cancelled included, makes the game refill the native pool.
        shadowOf(game).receiveResult(intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(pool.hasAd());
    }

    @Test
    public void showFullAdWithNothingReadyRestartsLoading() throws Exception {
        // A single failing id with no native section gives one failure at start; showFullAd with
        // nothing ready runs the list again, which gives a second failure.
        game(cfg("interstitial", "'x'", 1, null));
        assertEquals(1, logs("Admob ads: ", "onAdFailedToLoad Interstitial"));
        Cocos2dxActivity.showFullAd();
        idle();
        assertEquals(2, logs("Admob ads: ", "onAdFailedToLoad Interstitial"));
    }

    @Test
    public void hideBannerAndShowBanner() throws Exception {
        game();
        View banner = banner_rl.getChildAt(0);
        Cocos2dxActivity.hideBanner();
        idle();
        assertEquals(View.INVISIBLE, banner_rl.getVisibility());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        Cocos2dxActivity.showBanner();
        idle();
        assertEquals(View.VISIBLE, banner_rl.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void nativeBannerRotatesEvery60Seconds() throws Exception {
        // A native banner replaces the standard one. Its call-to-action starts animating at
        // exactly 5 s (none at 4.9 s) and keeps repeating, and by 60 s the banner view is swapped
        // for a new one.
        game("{'banner':{'enabled':false,'bannerIds':['" + G1 + "']},'nativeBanner':{'enabled':true,'nativeBannerIds':['" + G2 + "']}}");
        View first = banner_rl.getChildAt(0);
        assertEquals("Test ad for " + G2, headline(first));
        View cta = first.findViewById(com.support.library.R.id.cta);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(shadowOf(cta).getAnimations().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, shadowOf(cta).getAnimations().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(shadowOf(cta).getAnimations().size() >= 10);
        View second = banner_rl.getChildAt(0);
        assertNotSame(first, second);
        assertEquals(1, banner_rl.getChildCount());
        assertEquals("Test ad for " + G2, headline(second));
    }

    @Test
    public void nativeBannersWithoutBannerIdsReloadWhenThePoolRunsOut() throws Exception {
        // An empty bannerIds list leaves only native banners. Swaps at 60, 120, 180 and 240 s use
        // up the pool, so the swap at 300 s needs a fresh load.
        game("{'banner':{'enabled':true,'bannerIds':[]},'nativeBanner':{'enabled':true,'nativeBannerIds':['" + G2 + "']}}");
        View first = banner_rl.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
        View last = banner_rl.getChildAt(0); // the fifth of the pool
        assertNotSame(first, last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotSame(last, banner_rl.getChildAt(0));
        assertEquals("Test ad for " + G2, headline(banner_rl.getChildAt(0)));
    }

    // ---- rules ----

    @Test
    public void bannerBadIdFallsBackToNextId() throws Exception {
        // A position of 5 lies past the two ids, so no native is tried: 'x' fails and G1 loads.
        game(cfg("banner", "'x','" + G1 + "'", 5, null));
        assertEquals(G1, ((AdView) banner_rl.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void bannerUsesNativePoolAtItsPosition() throws Exception {
        // Position 1 puts the native pool after 'x' and before G1; the native loads, so G1 is
        // never reached.
        game(cfg("banner", "'x','" + G1 + "'", 1, G2));
        assertEquals("Test ad for " + G2, headline(banner_rl.getChildAt(0)));
    }

    @Test
    public void bannerNativeFailureResumesListAtPosition() throws Exception {
        // The native id 'y' fails at position 1, and the list resumes with G1.
        game(cfg("banner", "'x','" + G1 + "'", 1, "y"));
        assertEquals(G1, ((AdView) banner_rl.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void bannerWithoutNativeAtPositionContinuesList() throws Exception {
        // Position 1 without a native section is skipped, and G1 loads.
        game(cfg("banner", "'x','" + G1 + "'", 1, null));
        assertEquals(G1, ((AdView) banner_rl.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void bannerListEndsAfterLastId() throws Exception {
        // Both ids fail and nothing follows them: two failure logs and an empty banner container.
        game(cfg("banner", "'x','y'", 5, null));
        assertEquals(0, banner_rl.getChildCount());
        assertEquals(2, logs("Admob ads: ", "onAdFailedToLoad Banner"));
    }

    @Test
    public void interstitialBadIdFallsBackToNextId() throws Exception {
        game(cfg("interstitial", "'x','" + G1 + "'", 5, null));
        assertNotNull(interstitial());
    }

    @Test
    public void interstitialUsesNativePoolAtItsPosition() throws Exception {
        // The native pool at position 1 fills, so no interstitial object is ever created.
        game(cfg("interstitial", "'x','" + G1 + "'", 1, G2));
        assertNull(interstitial());
        assertTrue(((NativeAdsPool) staticField("nativeInterstitialAdsPool")).hasAd());
    }

    @Test
    public void interstitialNativeFailureResumesListAtPosition() throws Exception {
        game(cfg("interstitial", "'x','" + G1 + "'", 1, "y"));
        assertNotNull(interstitial());
    }

    @Test
    public void interstitialWithoutNativeAtPositionContinuesList() throws Exception {
        game(cfg("interstitial", "'x','" + G1 + "'", 1, null));
        assertNotNull(interstitial());
    }

    @Test
    public void interstitialListEndsAfterLastId() throws Exception {
        game(cfg("interstitial", "'x','y'", 5, null));
        assertNull(interstitial());
        assertEquals(2, logs("Admob ads: ", "onAdFailedToLoad Interstitial"));
    }

    @Test
    public void rectangleBadIdFallsBackToNextId() throws Exception {
        game("{'rectangle':{'enabled':true,'rectangleIds':['x','" + G1 + "']}}");
        assertEquals(G1, exitAdView.getAdUnitId());
        // The logged index counts from 0 in rectangleIds, so G1, the second id, logs index 1.
        assertEquals(1, logs("Cocos2dxActivity", "Admob ads: Rectangle onAdLoaded for index: 1"));
    }

    @Test
    public void sectionsWithoutIdsOrMissingEndQuietly() throws Exception {
        // The sections are enabled but have no id lists, and their native ids fail. Each section
        // should log one failure, add no banner, and start nothing later when showFullAd is called
        // on an empty config.
        AppActivity game = game("{'banner':{'enabled':true},'nativeBanner':{'enabled':true,'nativeBannerIds':['y']},"
                + "'interstitial':{'enabled':true},'nativeInterstitial':{'enabled':true,'nativeInterstitialIds':['y']}}");
        idleUntil(() -> logs("Cocos2dxActivity", "NativeAd: Interstitial: onAdFailedToLoad") == 1);
        assertEquals(1, logs("Cocos2dxActivity", "NativeAd: Banner: onAdFailedToLoad"));
        assertEquals(0, banner_rl.getChildCount());
        game.loadPromotion(ConfigModel.Companion.fromJsonJava("{}"));
        Cocos2dxActivity.showFullAd();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void purchaseFlagStopsBannersAndInterstitials() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The purchase flag goes into this preferences file before the game starts, so startup
        // already sees it.
        app.getSharedPreferences("MyPrefInApp" + app.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("isAdRemovedSuccess", true).commit();
        game();
        assertEquals(0, banner_rl.getChildCount());
        // An interstitial may still have loaded; showFullAd must leave it untouched and must not
        // show it.
        Object loaded = interstitial();
        Cocos2dxActivity.showFullAd();
        idle();
        assertSame(loaded, interstitial());
        assertEquals(0, logs("TAGIntersitial", "The ad was shown."));
    }

    @Test
    public void bannerScaleFigures() throws Exception {
        game();
        View banner = staticField("bannerAdView");
        assertTrue(banner.getHeight() > 0);
        // The percentage is (banner height + 10) / screenHeight; a 50 px banner on a 1000 px
        // screen gives 0.06.
        assertEquals((banner.getHeight() + 10f) / screenHeight, Cocos2dxActivity.getScalePercentage(), 1e-6);
        Cocos2dxActivity.BannerAdLoaded_Local(0.1f);
        assertEquals(0.9f, mFrameLayout.getScaleY(), 1e-6);
        // The frame moves up by half the height it lost; on a 1000 px screen a share of 0.1 gives
        // -50 px.
        assertEquals(-(screenHeight * 0.1f) / 2, mFrameLayout.getTranslationY(), 1e-3);
        // With the flag off the call must leave the scale alone. The finally block turns the flag
        // back on even if the call throws.
        isScaleMyView = false;
        try {
            Cocos2dxActivity.BannerAdLoaded_Local(0.3f);
        } finally {
            isScaleMyView = true;
        }
        assertEquals(0.9f, mFrameLayout.getScaleY(), 1e-6);
        banner_rl.removeAllViews();
        // With no banner view in the container, the percentage falls to 0.
        assertEquals(0f, Cocos2dxActivity.getScalePercentage(), 0f);
    }

    // ---- helpers ----

    /** The game as started, once its default ads have answered. */
    private static AppActivity game() throws Exception {
        AppActivity game = startGame().get();
        // The first initialize log marks the default ads as answered.
        awaitInit(1);
        return game;
    }

    /** The game after its default ads were cleared and the given config was loaded instead. */
    private static AppActivity game(String json) throws Exception {
        AppActivity game = game();
        // The default banner and interstitial are dropped so that only the new config's results
        // are seen.
        banner_rl.removeAllViews();
        set("bannerAdView", null);
        set("mInterstitialAd", null);
        // The configs are written with single quotes for readability and turned into JSON double
        // quotes here.
        game.loadPromotion(ConfigModel.Companion.fromJsonJava(json.replace('\'', '"')));
        // The second initialize log comes from the reload started by loadPromotion.
        awaitInit(2);
        return game;
    }

    private static void awaitInit(int n) throws Exception {
        idleUntil(() -> logs("Cocos2dxActivity", "onCreate() initialize status") == n);
        // The extra idle runs the work that was posted after the log.
        idle();
    }

    /** One waterfall ("banner" or "interstitial"): its ids, the native position, and a native id or none. */
    private static String cfg(String kind, String ids, int pos, String nativeId) {
        // Builds one waterfall config. For example, ("banner", "'x'", 1, null) gives
        // {'banner':{'enabled':true,'bannerIds':['x']},'nativeBannerPosition':1}, and a native id
        // adds a nativeBanner section listing it.
        String k = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        String nat = nativeId == null ? "" : String.format(",'native%s':{'enabled':true,'native%sIds':['%s']}", k, k, nativeId);
        return String.format("{'%1$s':{'enabled':true,'%1$sIds':[%2$s]},'native%3$sPosition':%4$d%5$s}", kind, ids, k, pos, nat);
    }

    private static Object interstitial() {
        try {
            // The checked exception is wrapped so that this can be used inside idleUntil lambdas.
            return staticField("mInterstitialAd");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String headline(View nativeBanner) {
        // Fails unless the banner is a native ad view; the headline is read from its primary text.
        assertTrue(nativeBanner instanceof NativeAdView);
        return ((TextView) nativeBanner.findViewById(com.support.library.R.id.primary)).getText().toString();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = Cocos2dxActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, value);
    }
}
