/*
 * Loads and shows AdMob banner, medium-rectangle and interstitial ads, and sends users to a
 * promotional apps screen or to store pages. loadPromotion must run first: it stores the activity
 * and ConfigModel, and once MobileAds finishes initializing it starts the banner, rectangle and
 * interstitial requests. Each of these walks its configured id list, moving to the next id when a
 * load fails. A loaded banner goes into the layout registered by setAdToLayout, while the
 * rectangle appears only inside the dialog from showMessageDialogWithAd, and the banner is kept
 * off screen while that dialog is open. The shared fields context, configModel and the loaded
 * views carry state between these calls.
 */
package com.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.support.activities.MoreAppsActivity;
import com.support.commons.AppLog;
import com.support.library.R;
import com.support.utils.AdLoadedListener;
import com.support.utils.ConfigModel;
import com.support.utils.DialogClickListener;
import com.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass becomes the process Application; getAppInstance returns the instance stored in
 * onCreate and is null before that has run.
 */
public abstract class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    private static BaseApplication mAppInstance;
    /**
     * The activity last passed to loadPromotion, setAdToLayout or showMoreApps; ad views and the
     * dialog are built with it, so it must still be alive when they are used.
     */
    protected Activity context;
    public NativeAd nativeAd;
    private AdLoadedListener adLoadListener;
    private static List<String> interstitialAdIdList;
    private InterstitialAd admobInterstitial;

    private List<String> bannerAdIdList;
    private static AdView admobBannerAdView;
    private AdView admobRectangleAdView;
    private LinearLayout adLayout;
    /**
     * The banner that last finished loading; setAdToLayout places only this view, so a banner
     * still loading never reaches the screen.
     */
    private View bannerAdView;
    /**
     * Passed as the test device ids in loadPromotion; nothing in this class adds entries.
     */
    private final List<String> deviceIdList = new ArrayList<>();
    private ConfigModel configModel;
    public boolean shouldShowAlert = false;
    boolean isFromMoreButton = false;
    boolean isMainAdShown = false;

    /**
     * True only after the current admobRectangleAdView has reported a load;
     * showMessageDialogWithAd uses it both to embed the view and to move the message into the
     * title.
     */
    private boolean isRectangleAdLoaded;
    private List<String> rectangleIdList;
    /**
     * Set while a dialog holds the rectangle; setAdToLayout refuses to show the banner until a
     * dialog button clears it.
     */
    private boolean isRectangleAdShowing;
    public final String developerLink = "https://play.google.com/store/apps/developer?id=Example+Studio";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class outside the primary dex is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Stored only after super.onCreate(), so getAppInstance() returns null until the platform
        // has created the application.
        mAppInstance = this;
    }

    public static BaseApplication getAppInstance() {
        return mAppInstance;
    }

    /**
     * Must run before the other ad methods, which read the configModel and context set here and
     * fail on a null configModel; ad requests start only from the initialization callback.
     */
    public void loadPromotion(AppCompatActivity context, ConfigModel configModel) {
        this.context = context;
        this.configModel = configModel;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e(TAG, "onCreate() initialize status: " + initializationStatus);
                requestBannerAd();
                requestInterstitialAd();
            }
        });
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(deviceIdList)
                        .build());
    }

    /**
     * Banner and rectangle are handled independently: each starts at the first id of its own list,
     * and a null or empty list means no request is made.
     */
    private void requestBannerAd() {
        if (configModel.getBanner().getEnabled()) {
            bannerAdIdList = configModel.getBanner().getBannerIds();
            if (bannerAdIdList != null && !bannerAdIdList.isEmpty()) {
                requestForBannerAd(bannerAdIdList.get(0));
            }
        } else {
            Log.e(TAG, "requestBannerAd: bannerAd disabled");
        }

        if (configModel.getRectangle().getEnabled()) {
            rectangleIdList = configModel.getRectangle().getRectangleIds();
            if (rectangleIdList != null && !rectangleIdList.isEmpty()) {
                requestForAdmobRectangle(rectangleIdList.get(0));
            }
        } else {
            Log.e(TAG, "requestRectangleAd: rectangleAd disabled");
        }
    }

    private void requestForBannerAd(final String bannerAdUnitId) {
        try {
            // Checked again here because the failure callback calls this method recursively for
            // the next id.
            if (!configModel.getBanner().getEnabled()) {
                return;
            }
            // A fresh AdView is built for each attempt, sized by Utils for the current activity.
            admobBannerAdView = new AdView(context);
            admobBannerAdView.setAdSize(Utils.getAdaptiveAdSize(context));
            admobBannerAdView.setAdUnitId(bannerAdUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            admobBannerAdView.loadAd(adRequest);
            admobBannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppLog.e(TAG, "Admob ads: Banner onAdLoaded for index: " + bannerAdIdList.indexOf(bannerAdUnitId));
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoaded(true);
                    }
                    // Only now does the banner become displayable; it goes into the registered
                    // layout right away, or later when setAdToLayout is called.
                    bannerAdView = admobBannerAdView;
                    if (adLayout != null) {
                        setAdToLayout(adLayout, context);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    int index = bannerAdIdList.indexOf(bannerAdUnitId);
                    AppLog.d(TAG, "onAdFailedToLoad() called with: loadAdError = [" + loadAdError + "]");
                    AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Banner message: (%s), index: (%d)", loadAdError.getMessage(), index));
                    // Fall back to the next ad unit id in the list
                    if (index != -1 && index != bannerAdIdList.size() - 1) {
                        // Example: with ids [A, B, C], A failing gives index 0 and requests B,
                        // while C failing gives index 2, the last, so the chain stops with no
                        // banner. indexOf finds the first match, so an id listed twice continues
                        // from its first position, and -1 (an id absent from a replaced list) also
                        // stops the chain.
                        int newIndex = index + 1;
                        AppLog.e(TAG, "Admob ads: Requesting Banner again for index: " + newIndex);
                        requestForBannerAd(bannerAdIdList.get(newIndex));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestForAdmobRectangle(final String rectangleAdUnitId) {
        try {
            if (!configModel.getRectangle().getEnabled()) {
                Log.e(TAG, "requestForAdmobRectangle: Rectangle Ad is disabled");
                return;
            }
            admobRectangleAdView = new AdView(context);
            // Reset before loading so that a dialog shown in the meantime does not embed this
            // unloaded view.
            isRectangleAdLoaded = false;
            admobRectangleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobRectangleAdView.setAdUnitId(rectangleAdUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            admobRectangleAdView.loadAd(adRequest);
            admobRectangleAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e(TAG, "Admob ads: Rectangle onAdLoaded");
                    // Set for this view only: a new request and destroy() clear it.
                    isRectangleAdLoaded = true;
                    AppLog.e(TAG, "Admob ads: Banner onAdLoaded for index: " + rectangleIdList.indexOf(rectangleAdUnitId));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // The failed view is released and the field cleared, so
                    // showMessageDialogWithAd finds no rectangle until a later id loads.
                    admobRectangleAdView.destroy();
                    admobRectangleAdView = null;
                    int index = rectangleIdList.indexOf(rectangleAdUnitId);
                    AppLog.d(TAG, "onAdFailedToLoad() called with: loadAdError = [" + loadAdError + "]");
                    AppLog.e("Admob ads: ", String.format("onAdFailedToLoad Banner message: (%s), index: (%d)", loadAdError.getMessage(), index));
                    // Same fallback rule as the banner: move on to the next id unless this one was
                    // the last or is not in the list.
                    if (index != -1 && index != rectangleIdList.size() - 1) {
                        int newIndex = index + 1;
                        AppLog.e(TAG, "Admob ads: Requesting Rectangle again for index: " + newIndex);
                        requestForAdmobRectangle(rectangleIdList.get(newIndex));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestInterstitialAd() {
        if (configModel.getInterstitial().getEnabled()) {
            interstitialAdIdList = configModel.getInterstitial().getInterstitialIds();
            if (interstitialAdIdList != null && !interstitialAdIdList.isEmpty()) {
                requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
            }
        } else {
            Log.e(TAG, "requestInterstitialAd: interstitialAd disabled");
        }
    }

    private void requestForAdmobInterstitialAd(final String interstitialAdUnitID) {
        try {
            // Loaded with the application context; the ad is bound to an activity only when
            // loadInterstitial calls show.
            InterstitialAd.load(this, interstitialAdUnitID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    admobInterstitial = interstitialAd;
                    AppLog.e(TAG, "Admob ads: Interstitial onAdLoaded for index: " + interstitialAdIdList.indexOf(interstitialAdUnitID));
                    // Each loaded interstitial is shown at most once, and the replacement is
                    // requested from index 0, so the whole fallback order starts again rather than
                    // resuming at the id that last worked.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AppLog.d(TAG, "onAdDismissedFullScreenContent() called");
                            admobInterstitial = null;
                            requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // The ad that could not be shown is dropped and a new one requested.
                            AppLog.d(TAG, "onAdFailedToShowFullScreenContent() called with: adError = [" + adError + "]");
                            admobInterstitial = null;
                            requestForAdmobInterstitialAd(interstitialAdIdList.get(0));
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    int index = interstitialAdIdList.indexOf(interstitialAdUnitID);
                    AppLog.d(TAG, "onAdFailedToLoad() called with: loadAdError = [" + loadAdError + "]");
                    Log.e("Admob ads: ", String.format("onAdFailedToLoad Interstitial (%s), index: (%d)", loadAdError.getMessage(), index));
                    admobInterstitial = null;
                    // Same fallback rule as the banner, applied to the interstitial id list.
                    if (index != -1 && index != interstitialAdIdList.size() - 1) {
                        int newIndex = index + 1;
                        AppLog.e(TAG, "Admob ads: Requesting Interstitial again for index: " + newIndex);
                        requestForAdmobInterstitialAd(interstitialAdIdList.get(newIndex));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when a ready interstitial was shown. Otherwise it starts a new request
     * chain from the first id and returns false, so the caller can go on without an ad. A disabled
     * interstitial config returns false and makes no request.
     */
    public boolean loadInterstitial(Activity activity) {
        if (!configModel.getInterstitial().getEnabled()) {
            return false;
        }
        if (admobInterstitial != null) {
            admobInterstitial.show(activity);
            return true;
        }
        if (admobInterstitial == null) {
            requestInterstitialAd();
        }
        return false;
    }

    public void setAdToLayout(ViewGroup adLayout, Activity context) {
        this.context = context;
        // The cast requires a LinearLayout, and any other ViewGroup throws ClassCastException. The
        // layout is kept so that later banner loads and the dialog buttons can refill it.
        this.adLayout = (LinearLayout) adLayout;
        Log.e("setAdToLayout ", "bannerAdView not null");
        if (isRectangleAdShowing) {
            Log.e(TAG, "setAdToLayout: Rectangle Ad is showing, ignoring banner ad");
            return;
        }
        if (bannerAdView != null) {
            // A view can have only one parent, so the banner is detached from its previous layout
            // first; removeAllViews clears every child of that parent, not just the banner.
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeAllViews();
            }
            // Cleared before the enabled check, so a disabled banner leaves the layout empty.
            this.adLayout.removeAllViews();

            if (!configModel.getBanner().getEnabled()) {
                return;
            }
            bannerAdView.setBackgroundResource(R.drawable.ad_bg);
            this.adLayout.addView(bannerAdView);
            this.adLayout.invalidate();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its two buttons close it, and each button
     * resets isRectangleAdShowing and puts the banner back. When showRectangleAd is true and a
     * rectangle has loaded, the message moves into the title and the body holds the ad instead.
     * The dialog uses the stored context activity.
     */
    public void showMessageDialogWithAd(String title, String message, String positiveText, String negativeText, boolean showRectangleAd, final DialogClickListener listener
    ) {
        AdView rectangleView = null;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle((isRectangleAdLoaded && showRectangleAd) ? message : title)
                .setMessage((isRectangleAdLoaded && showRectangleAd) ? null : message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onPositiveClicked();
                        }
                        isRectangleAdShowing = false;
                        setAdToLayout(adLayout, context);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onNegativeClicked();
                        }
                        isRectangleAdShowing = false;
                        setAdToLayout(adLayout, context);
                    }
                })
                .setCancelable(false);

        if (showRectangleAd) {
            // The same rectangle view is reused across dialogs, so it is detached from the
            // previous dialog's container before being added again.
            if (admobRectangleAdView != null && isRectangleAdLoaded) {
                if (admobRectangleAdView.getParent() != null) {
                    ((ViewGroup) admobRectangleAdView.getParent()).removeAllViews();
                }
                rectangleView = admobRectangleAdView;
            }

            if (rectangleView != null) {
                LinearLayout linearLayout = new LinearLayout(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER);
                // Vertical padding comes from the padding_margin_20 dimension and is truncated to
                // whole pixels.
                linearLayout.setPadding(0, (int) getResources().getDimension(R.dimen.padding_margin_20), 0, (int) getResources().getDimension(R.dimen.padding_margin_20));
                linearLayout.addView(rectangleView);
                alertDialogBuilder.setView(linearLayout);
                // The banner is removed and the flag set, so setAdToLayout keeps the banner off
                // screen until a button is pressed.
                removeBannerFromView();
                isRectangleAdShowing = true;
            }
        }
        alertDialogBuilder.create().show();
    }

    private void removeBannerFromView() {
        Log.d(TAG, "removeBannerFromView() called");
        if (bannerAdView != null) {
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeAllViews();
            }
        }
    }

    /**
     * The banner and rectangle views are destroyed, and no new load starts; loadPromotion has to be
     * called again to get working banners and rectangles.
     */
    public void destroy() {
        // With bannerAdView cleared, setAdToLayout does nothing until a new banner loads.
        bannerAdView = null;
        shouldShowAlert = false;
        isFromMoreButton = false;
        isMainAdShown = false;
        if (admobBannerAdView != null)
            admobBannerAdView.destroy();
        if (admobRectangleAdView != null)
            admobRectangleAdView.destroy();
        admobRectangleAdView = null;
        isRectangleAdLoaded = false;
    }

    public void setOnAdLoadedListener(AdLoadedListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setGameAdZoneData(String gameAdZoneData) {
    }

    public void showMoreApps(Activity context) {
        this.context = context;
        // A null anywhere along this chain, including a call before loadPromotion, or an empty app
        // list falls back to the developer page.
        if (configModel != null && configModel.getMoreApps() != null && configModel.getMoreApps().getApps() != null && configModel.getMoreApps().getApps().size() > 0) {
            Intent intent = new Intent(context, MoreAppsActivity.class);
            // The whole config is passed as JSON for MoreAppsActivity to read.
            intent.putExtra(Utils.BundleKeys.KEY_PROMOTIONAL_APPS, configModel.toJsonForJava());
            context.startActivity(intent);
        } else {
            openUrl(context, developerLink);
        }
    }

    public void openUrl(Context context, String url) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; startActivity
        // throws ActivityNotFoundException if nothing can view the url.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public void openAppInPlayStore(Context context, String packageName, String queryParams) {
        // The rate_app_play string is followed directly by packageName and queryParams, so
        // queryParams needs its own separator; for example com.example.game with &hl=en gives the
        // prefix followed by com.example.game&hl=en.
        openUrl(context, context.getString(R.string.rate_app_play) + packageName + queryParams);
    }
}
