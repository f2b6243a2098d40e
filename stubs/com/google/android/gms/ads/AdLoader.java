// Stand-in for the Google Mobile Ads SDK's AdLoader: loads native ads, each delivered later on the
// main looper to the OnNativeAdLoadedListener; a bad ad unit id fails once through the AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    /** For a good id delivers maxNumberOfAds ads, one by one; for a bad id fails once. */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        // Here fill depends only on the id's form; the SDK asks its server and may deliver fewer
        // ads.
        if (!StandInAdServer.fills(adUnitId)) {
            StandInAdServer.post(() -> adListener.onAdFailedToLoad(StandInAdServer.invalidRequest()));
            return;
        }
        for (int i = 0; i < maxNumberOfAds; i++) {
            StandInAdServer.post(() -> nativeAdListener.onNativeAdLoaded(new NativeAd(adUnitId)));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener, adListener);
        }
    }
}
