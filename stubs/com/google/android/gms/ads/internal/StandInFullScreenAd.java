// Stand-in for what the Google Mobile Ads SDK's full-screen ads (interstitial, app open) share:
// loading through the stand-in server, and showing, which reports shown and then dismissed at once,
// or a failure to show when no activity is given.
package com.google.android.gms.ads.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.function.Supplier;

public abstract class StandInFullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        StandInAdServer.post(() -> {
            if (StandInAdServer.fills(adUnitId)) {
                callback.onAdLoaded(ad.get());
            } else {
                callback.onAdFailedToLoad(StandInAdServer.invalidRequest());
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** The callback is read when each event runs, so one set after show() is still used. */
    public void show(Activity activity) {
        if (activity == null) {
            StandInAdServer.post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(4, "The ad can't be shown without an activity", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        StandInAdServer.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        StandInAdServer.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
