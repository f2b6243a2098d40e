// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization answers on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.StandInAdServer;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /** May be called from any thread; the listener runs later on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandInAdServer.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Only stored; unlike the SDK, no request here applies it.
        requestConfiguration = configuration;
    }
}
