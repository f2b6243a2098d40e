package com.support.native_ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.support.commons.AppLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A first-in, first-out store of loaded native ads. Loads walk the ad unit ids in order, moving to
 * the next id when one fails.
 */
public class NativeAdsPool {
    private static final String TAG = "NativeAdsPool";

    private final Context context;
    private final List<String> adUnitIds;
    private final OnPoolRefreshedListener listener;
    /**
     * Ads loaded from every id end up in this one queue, oldest first.
     */
    private final Queue<NativeAd> pool = new LinkedList<>();

    public NativeAdsPool(Context context, List<String> adUnitIds, OnPoolRefreshedListener listener) {
        this.context = context;
        this.adUnitIds = adUnitIds;
        this.listener = listener;
    }

    public boolean hasAd() {
        return !pool.isEmpty();
    }

    /**
     * Returns the oldest ad and removes it from the pool, or null when the pool is empty.
     */
    public NativeAd pop() {
        return pool.poll();
    }

    /**
     * Asks for up to count ads, starting from the first id and moving to the next one when an id
     * fails. onPoolRefreshed follows each ad added; onAdFailedToLoad follows when every id has
     * failed.
     */
    public void loadNativeAd(int count) {
        loadFromIndex(0, count);
    }

    /**
     * index must be a valid position in adUnitIds; an empty list makes the first load throw
     * IndexOutOfBoundsException.
     */
    private void loadFromIndex(final int index, final int count) {
        AppLog.d(TAG, "loadFromIndex: requesting " + count + " native ads for index " + index);
        new AdLoader.Builder(context, adUnitIds.get(index))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Each ad of a multi-ad request arrives here separately, so the listener
                        // may fire up to count times per request.
                        pool.add(nativeAd);
                        listener.onPoolRefreshed();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppLog.e(TAG, "onAdFailedToLoad: index " + index + ", message: " + loadAdError.getMessage());
                        // Retries the next id with the same count. For example, with three ids,
                        // failures at 0 and 1 retry at 1 and 2, and a failure at 2 reports
                        // onAdFailedToLoad.
                        if (index + 1 < adUnitIds.size())
                            loadFromIndex(index + 1, count);
                        else
                            listener.onAdFailedToLoad();
                    }
                })
                .build()
                .loadAds(new AdRequest.Builder().build(), count);
    }

    public interface OnPoolRefreshedListener {
        void onPoolRefreshed();

        void onAdFailedToLoad();
    }
}
