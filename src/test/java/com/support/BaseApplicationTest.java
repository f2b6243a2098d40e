/*
 * Exercises the application singleton's ad and promotion features on a live Robolectric activity.
 * A config built from JSON goes to loadPromotion. After that, setAdToLayout places a banner,
 * loadInterstitial reports readiness and starts loads, dialogs swap the banner for a rectangle ad,
 * and showMoreApps routes to a list screen or a developer page. Each test builds one activity and
 * one layout. Because loads finish later, tests drain the main looper with idle or poll with
 * TestHost.until before asserting. Failing ids placed ahead of good ones show how the id lists are
 * tried in order.
 */
package com.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.support.activities.MoreAppsActivity;
import com.support.library.R;
import com.support.utils.ConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** BaseApplication through the app's AdApplication. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    static final String P = "ca-app-pub-1234567890123456/", B = P + "2222222222", I = P + "3333333333", R_ID = P + "4444444444";
    /**
     * Robolectric creates the manifest's application, whose type must extend BaseApplication or
     * this cast fails when the test instance is built.
     */
    final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * setup() takes the activity through create, start and resume, so ads and dialogs have a live
     * activity to attach to.
     */
    final AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final LinearLayout layout = new LinearLayout(act);

    /** Ids are joined with "','"; apps is the JSON of the promoted apps. */
    static ConfigModel config(String banners, String inters, String apps) {
        // The JSON uses unquoted keys and single quotes, which this parser accepts. Because ids
        // are joined with "','", the argument "bad','" + B yields bannerIds ['bad', B]. All three
        // ad types are enabled, and an empty apps string leaves moreApps.apps an empty array.
        return ConfigModel.Companion.fromJsonJava("{banner:{enabled:true,bannerIds:['" + banners + "']},rectangle:{enabled:true,"
                + "rectangleIds:['" + R_ID + "']},interstitial:{enabled:true,interstitialIds:['" + inters + "']},moreApps:{apps:[" + apps + "]}}");
    }

    /**
     * Runs only the tasks already queued on the main looper, so posted ad callbacks complete
     * before the next assertion; it does not wait for work still running on other threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the group's first child is the attached AdView and returns the unit id it was
     * created with.
     */
    static String unit(ViewGroup group) {
        return ((AdView) group.getChildAt(0)).getAdUnitId();
    }

    /**
     * Waits up to about three seconds (300 rounds of 10 ms) for exactly one view in the layout. If
     * no banner id ever loads, this fails with "not reached".
     */
    void promote(ConfigModel config) throws Exception {
        app.loadPromotion(act, config);
        app.setAdToLayout(layout, act);
        TestHost.until(() -> layout.getChildCount() == 1);
    }

    @Test
    public void promotionPutsBannerInLayoutAndShowsInterstitialsUntilDestroy() throws Exception {
        // getAppInstance must hand back the same object Robolectric created.
        assertSame(app, BaseApplication.getAppInstance());
        // A one-element array lets the lambda keep the listener's last value.
        boolean[] loaded = {false};
        app.setOnAdLoadedListener(isLoaded -> loaded[0] = isLoaded);
        ConfigModel config = config(B, I, "");
        promote(config);
        // The listener was called with true once the banner loaded.
        assertTrue(loaded[0]);
        assertEquals(B, unit(layout));

        // true means an interstitial was ready when asked.
        assertTrue(app.loadInterstitial(act));
        // Later reloads read this same list, so replacing entry 0 changes which id the next load
        // uses.
        List<String> ids = config.getInterstitial().getInterstitialIds();
        ids.set(0, "bad");
        idle(); // shown, dismissed, reloaded from the first id, which now fails
        // With the only id failing, nothing is ready.
        assertFalse(app.loadInterstitial(act));
        ids.set(0, I);
        // Still false because nothing is loaded, but this call starts a fresh load from the
        // restored id.
        assertFalse(app.loadInterstitial(act)); // starts a new load
        idle();
        // Once that load completes, an interstitial is ready again.
        assertTrue(app.loadInterstitial(act));

        // After destroy, setAdToLayout adds nothing, even to a new layout.
        app.destroy();
        LinearLayout other = new LinearLayout(act);
        app.setAdToLayout(other, act);
        assertEquals(0, other.getChildCount());
    }

    @Test
    public void anInterstitialThatFailsToShowIsReplaced() throws Exception {
        promote(config(B, I, ""));
        // With a null activity the show fails, and the app loads a replacement. The load log line
        // therefore appears twice: once for the first load and once for its replacement.
        assertTrue(app.loadInterstitial(null)); // no activity to show it in
        idle();
        assertEquals(2, TestHost.logs("BaseApplication", "Admob ads: Interstitial onAdLoaded"));
    }

    @Test
    public void failedIdsFallBackInOrderAndStopAtTheEndOfTheList() throws Exception {
        // Both lists hold only failing ids. After trying bad1 and then bad2 the app stops, so
        // further looper runs bring neither a banner nor a ready interstitial.
        app.loadPromotion(act, config("bad1','bad2", "bad1','bad2", ""));
        app.setAdToLayout(layout, act);
        idle();
        assertFalse(app.loadInterstitial(act));
        idle();
        assertEquals(0, layout.getChildCount());

        // A failing id followed by a good one falls back to the second entry, so the banner
        // carries B and an interstitial loads.
        promote(config("bad','" + B, "bad','" + I, ""));
        assertEquals(B, unit(layout));
        assertTrue(app.loadInterstitial(act));
    }

    @Test
    public void dialogShowsRectangleInsteadOfBannerUntilAButtonIsPressed() throws Exception {
        promote(config(B, I, ""));
        // With the flag false, the dialog keeps its title and the banner stays in the layout.
        app.showMessageDialogWithAd("Title", "Msg", "Yes", "No", false, null);
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, layout.getChildCount());

        TestHost.Clicks clicks = new TestHost.Clicks();
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // With the flag true, the message becomes the title and the message text is empty. The
            // dialog's custom view holds the rectangle ad, and the banner leaves the layout until
            // a button is pressed.
            app.showMessageDialogWithAd("Title", "Msg", "Yes", "No", true, clicks);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Msg", shadowOf(dialog).getTitle().toString());
            assertEquals("", shadowOf(dialog).getMessage().toString());
            assertEquals(R_ID, unit((ViewGroup) shadowOf(dialog).getView()));
            assertEquals(0, layout.getChildCount());
            dialog.getButton(button).performClick();
            idle();
            // After either the positive or the negative press plus a looper run, the banner is
            // back with the banner id.
            assertEquals(B, unit(layout));
        }
        // Clicks holds one entry per press, in order.
        assertEquals(List.of("yes", "no"), clicks);
    }

    @Test
    public void moreAppsOpensTheListOrTheDeveloperPage() throws Exception {
        // A single promoted app makes showMoreApps open the list screen, with the whole config
        // serialized into the extra.
        ConfigModel config = config(B, I, "{appName:'Pal',packageName:'com.pal'}");
        app.loadPromotion(act, config);
        app.showMoreApps(act);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(config.toJsonForJava(), intent.getStringExtra("PROMOTIONAL_APPS"));

        // The list screen reads the extra back. Tapping its one row opens a URL made of the rate
        // string, the package name and the campaign string.
        MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rvMoreApps);
        TestHost.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        assertEquals(act.getString(R.string.rate_app_play) + "com.pal" + act.getString(R.string.campaign_string),
                shadowOf(more).getNextStartedActivity().getDataString());

        // With an empty apps list, showMoreApps opens developerLink instead.
        app.loadPromotion(act, config(B, I, ""));
        app.showMoreApps(act);
        assertEquals(app.developerLink, shadowOf(act).getNextStartedActivity().getDataString());
        // The extra text is appended straight after the package name, e.g. "com.pal" + "&x=1".
        app.openAppInPlayStore(act, "com.pal", "&x=1");
        assertEquals("https://play.google.com/store/apps/details?id=com.pal&x=1", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
