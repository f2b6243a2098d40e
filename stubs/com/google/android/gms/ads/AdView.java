// Stand-in for the Google Mobile Ads SDK's AdView: a banner view sized by its AdSize in dp that
// answers loadAd later on the main looper, reading its listener only when the answer runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.internal.StandInAdServer;

public class AdView extends FrameLayout {
    /** Its own handler so that destroy() can drop answers still pending. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(@NonNull AdRequest adRequest) {
        // There is no check that size and id are set; the SDK throws IllegalStateException when
        // either is missing.
        final String requestedId = adUnitId;
        handler.post(() -> {
            AdListener listener = adListener;
            if (listener == null) {
                return;
            }
            if (StandInAdServer.fills(requestedId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(StandInAdServer.invalidRequest());
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec);
        int height = resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
