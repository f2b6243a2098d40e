// Stand-in for the Google Mobile Ads SDK's NativeAd: a test ad whose texts name its ad unit id,
// with no icon, no star rating and media content without video.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final MediaContent mediaContent = new MediaContent();

    /** Made by AdLoader for a filled request. */
    public NativeAd(String adUnitId) {
        this.headline = "Test ad for " + adUnitId;
        this.body = "Test ad body for " + adUnitId;
        this.callToAction = "Open " + adUnitId;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    @Nullable
    public Image getIcon() {
        return null;
    }

    @Nullable
    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
