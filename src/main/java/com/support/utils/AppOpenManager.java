package com.support.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.support.commons.AppLog;

/**
 * Loads app open ads and shows them when the app comes to the foreground.
 */
public class AppOpenManager implements
        Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String TAG = "AppOpenManager";
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so the flag is shared by every instance; it is set only once the ad is on screen and
     * cleared only on dismissal, so a failed show leaves it false; the failed ad is dropped and a
     * new one fetched for the next foreground.
     */
    private static boolean isShowingAd = false;

    /**
     * Guards against overlapping loads; both load callbacks clear it, so a failed load lets the
     * next fetch retry.
     */
    private boolean isRequested = false;

    private final Application myApplication;
    private Activity currentActivity;

    private final ConfigModel configModel;

    public AppOpenManager(Application myApplication, ConfigModel configModel) {
        this.myApplication = myApplication;
        this.configModel = configModel;
        // Activity callbacks keep currentActivity pointing at the latest created, started or
        // resumed activity, which show() needs.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Registers for process-wide foreground events so onStart runs once per return to the
        // foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd() {
        AppLog.d(TAG, "fetchAd() called");
        // Skips the request while one is in flight, an ad is already held, or no app-open config
        // exists.
        if (isRequested || isAdAvailable() || configModel.getAppOpen() == null)
            return;

        if (!configModel.getAppOpen().getEnabled())
            return;

        isRequested = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        Log.d(TAG, "AppOpenAd onAdLoaded() called with: ad = [" + ad + "]");
                        AppOpenManager.this.appOpenAd = ad;
                        isRequested = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        Log.e(TAG, "AppOpenAd onAdFailedToLoad() called with: loadAdError = [" + loadAdError.getMessage() + "]");
                        isRequested = false;
                    }
                };
        AdRequest request = getAdRequest();
        // Landscape is passed through; anything else is requested as portrait.
        int orientation = myApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // The load is asynchronous; appOpenAd is only set later in onAdLoaded.
        AppOpenAd.load(myApplication, configModel.getAppOpen().getAppOpenId(), request, orientation, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns whether a loaded ad is ready to be shown.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            return;
        }

        // If the app open ad is not available yet, load the ad.
        if ((!isAdAvailable()) || configModel.getAppOpen() == null || !configModel.getAppOpen().getEnabled()) {
            Log.d(TAG, "Can not show ad.");
            fetchAd();
            return;
        }

        Log.d(TAG, "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        Log.d(TAG, "onAdDismissedFullScreenContent() called");
                        // Each loaded ad is shown once; clearing it before fetchAd lets the new
                        // request pass the isAdAvailable() guard.
                        AppOpenManager.this.appOpenAd = null;
                        isShowingAd = false;

                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d(TAG, "onAdFailedToShowFullScreenContent() called with: adError = [" + adError + "]");
                        AppOpenManager.this.appOpenAd = null;
                        fetchAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Uses whichever activity last started or resumed; it is null after any activity is
        // destroyed until another starts.
        appOpenAd.show(currentActivity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Fires when the whole app returns to the foreground, after onActivityStarted has already
        // set currentActivity.
        showAdIfAvailable();
        Log.e(TAG, "onStart");
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference on any destroyed activity, not only the current one, so no finished
        // activity is kept.
        currentActivity = null;
    }
}
