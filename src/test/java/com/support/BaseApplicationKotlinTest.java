/*
 * Robolectric tests that run BaseApplicationKotlin through a small host activity. start() wraps a
 * config fragment in braces, stores it in the static Host.config, builds Host and waits for the
 * initialisation log. Host.onCreate registers the native interstitial launcher, installs a
 * LinearLayout as the ad container, then calls initPromotion and loadInterstitial. Tests then
 * check the container's first child, the intents that the host or ad screens start, and the latest
 * alert dialog. The unit id "bad" appears wherever a test name expects that ad kind to fail.
 */
package com.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.*;
import android.view.View;
import android.widget.*;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sun.net.httpserver.HttpServer;
import com.support.activities.MoreAppsActivity;
import com.support.library.R;
import com.support.native_ad.NativeAdActivity;
import com.support.utils.ConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

/** BaseApplicationKotlin as the README's host app and activity use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationKotlinTest.App.class)
public class BaseApplicationKotlinTest {
    public static class App extends BaseApplicationKotlin {
    }

    public static class Host extends AppCompatActivity {
        /**
         * Static because Robolectric constructs Host itself; start() sets it before each build.
         */
        static String config;
        LinearLayout adLayout;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            App app = (App) getApplication();
            // Activity result launchers must be registered before the activity starts, which is
            // why this happens in onCreate; results are ignored.
            app.setNativeInterstitialLauncher(registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
            }));
            setContentView(adLayout = new LinearLayout(this));
            app.setAdLayout(adLayout);
            app.initPromotion(this, ConfigModel.Companion.fromJsonJava(config));
            app.loadInterstitial(this);
        }
    }

    /**
     * NATIVE also appears in the asserted headline text, "Test ad for " followed by the unit id.
     */
    static final String P = "ca-app-pub-1234567890123456/", B = P + "2222222222", NATIVE = P + "5555555555";
    /**
     * Expands to banner:{enabled:true,bannerIds:['bad', then B quoted, then ']}, followed by
     * nativeBannerPosition:1. The banner list therefore starts with a bad id, and B comes second.
     */
    static final String BANNERS = ads("banner", "bad','" + B) + "nativeBannerPosition:1,";
    final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Collects dialog button outcomes as "yes" or "no" strings, which the tests compare against
     * lists.
     */
    final TestHost.Clicks clicks = new TestHost.Clicks();
    Host host;

    /** An enabled ad kind; ids joined with "','". */
    static String ads(String kind, String ids) {
        // Example: ads("rectangle", "x") returns rectangle:{enabled:true,rectangleIds:['x']}, with
        // a trailing comma so that fragments can be chained.
        return kind + ":{enabled:true," + kind + "Ids:['" + ids + "']},";
    }

    /** Starts the host and waits until the SDK has initialised and asked for ads. */
    void start(String config) throws Exception {
        // The closing name:'H' makes sure each fragment's trailing comma is followed by a key.
        Host.config = "{" + config + "name:'H'}";
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Polls until at least one matching line has been logged under SupportLibrary, the default
        // tag of com.support.utils.Log.
        TestHost.until(() -> TestHost.logs("SupportLibrary", "onCreate() initialize") > 0);
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock, running posts that fall due in that window, such as
        // refresh and countdown timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    View ad() {
        return host.adLayout.getChildAt(0);
    }

    String bannerUnit() throws Exception {
        TestHost.until(() -> ad() != null);
        return ((AdView) ad()).getAdUnitId();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    void opened(String url) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void initPromotionLoadsAdMobAdsAndTheDialogSwapsBannerForRectangle() throws Exception {
        start("appOpen:{enabled:true,appOpenId:'" + P + "1111111111'}," + ads("banner", B) + ads("rectangle", P + "4444444444")
                + ads("interstitial", P + "3333333333"));
        assertEquals(B, bannerUnit());
        assertTrue(TestHost.logs("AppOpenManager", "AppOpenAd onAdLoaded") > 0);
        assertTrue(app.loadInterstitial(host));

        // The assertions below show that the message text becomes the dialog title and the body is
        // empty. An AdView sits inside the dialog's custom view, and the banner container stays
        // hidden until a button is pressed.
        app.showMessageDialogWithAd(host, "Title", "Msg", "Yes", "No", true, true, clicks);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Msg", shadowOf(dialog).getTitle().toString());
        assertEquals("", shadowOf(dialog).getMessage().toString());
        assertTrue(((LinearLayout) shadowOf(dialog).getView()).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, host.adLayout.getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click outcome is polled for rather than read at once.
        TestHost.until(() -> clicks.equals(List.of("no")));
        assertEquals(View.VISIBLE, host.adLayout.getVisibility());
    }

    @Test
    public void failedFirstBannerHandsOverToNativeBannersThatRotateUntilDestroy() throws Exception {
        // bannerRefreshTimer:2 is why idleFor(2) below yields a different native ad view.
        start(BANNERS + "nativeBanner:{enabled:true,nativeBannerIds:['" + NATIVE + "'],bannerRefreshTimer:2},");
        TestHost.until(() -> ad() instanceof NativeAdView);
        View first = ad();
        assertEquals("Test ad for " + NATIVE, text(first, R.id.primary));
        idleFor(2);
        View second = ad();
        assertNotSame(first, second);
        app.destroy();
        // Three seconds exceed the two-second refresh, so an unchanged child shows that destroy
        // stopped the rotation.
        idleFor(3);
        assertSame(second, ad());
    }

    @Test
    public void failedNativeBannerResumesBannersAtItsPosition() throws Exception {
        // The native banner's only id is bad, so banners continue with B.
        start(BANNERS + ads("nativeBanner", "bad"));
        assertEquals(B, bannerUnit());

        app.showMessageDialogWithAd(host, "Title", "Msg", "Yes", "No", true, true, clicks);
        // With this config, the call reports "yes" at once and no dialog is created.
        assertEquals(List.of("yes"), clicks);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nativeInterstitialOpensNativeAdActivityThatCanBeClosedAfterFiveSeconds() throws Exception {
        // The interstitial id is bad, and nativeInterstitialPosition:1 leads to the native
        // interstitial screen instead.
        start(ads("interstitial", "bad") + "nativeInterstitialPosition:1," + ads("nativeInterstitial", NATIVE));
        assertTrue(app.loadInterstitial(host));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(NativeAdActivity.class.getName(), intent.getComponent().getClassName());

        NativeAdActivity adActivity = Robolectric.buildActivity(NativeAdActivity.class, intent).setup().get();
        assertEquals("Test ad for " + NATIVE, text(adActivity.getWindow().getDecorView(), R.id.ad_headline));
        View close = adActivity.findViewById(R.id.btnClose);
        // Close stays hidden after four seconds and shows at five.
        idleFor(4);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void moreAppsShowsPromotedAppsAndOpensTheTappedOneInTheStore() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 picks a free port. The server returns a real 4x4 PNG, so the adapter's download
        // and decode succeed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            start("moreApps:{enabled:true,apps:[{appName:'Pal',packageName:'com.pal',iconUrl:'http://127.0.0.1:"
                    + server.getAddress().getPort() + "/icon.png'}]},");
            app.showMoreApps(host);
            Intent intent = shadowOf(host).getNextStartedActivity();
            // The whole config travels as JSON in the PROMOTIONAL_APPS extra.
            assertEquals(app.getConfigModel().toJsonForJava(), intent.getStringExtra("PROMOTIONAL_APPS"));

            MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
            RecyclerView list = more.findViewById(R.id.rvMoreApps);
            TestHost.until(() -> list.getChildCount() == 1);
            View item = list.getChildAt(0);
            assertEquals("Pal", text(item, R.id.tvAppName));
            // The icon arrives from the adapter's worker thread through a posted runnable, so the
            // test polls for it.
            TestHost.until(() -> ((ImageView) item.findViewById(R.id.ivAppIcon)).getDrawable() != null);
            item.performClick();
            // Expected store link: the rate_app_play string, then the package, then
            // campaign_string.
            assertEquals(host.getString(R.string.rate_app_play) + "com.pal" + host.getString(R.string.campaign_string),
                    shadowOf(more).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storeLinksAndMoreAppsFallBackToTheDeveloperPage() throws Exception {
        // moreApps is disabled, so showMoreApps opens the developer page instead of the list
        // screen.
        start("moreApps:{enabled:false,apps:[{packageName:'com.pal'}]},");
        String details = host.getString(R.string.rate_app_play), developer = host.getString(R.string.more_apps_play);
        app.showMoreApps(host);
        opened(developer + "Example+Developer");
        app.rateApp(host);
        opened(details + host.getPackageName());
        app.openAppInPlayStore(host, "com.pal", "&x=1");
        // The extra text passed in is appended directly after the package name.
        opened(details + "com.pal&x=1");
        app.openDeveloperAccountInPlayStore(host, "Dev");
        opened(developer + "Dev");
    }
}
