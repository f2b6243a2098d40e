// Stand-in for the Google Mobile Ads SDK's remote ad server: the one place that decides whether an
// ad unit id fills, and that delivers every answer later on the main looper.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;

import java.util.regex.Pattern;

public final class StandInAdServer {
    /** The service's ad unit id form: "ca-app-pub-", 16 digits, "/", 10 digits. */
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAdServer() {
    }

    /** True when a request for this ad unit id is filled; any other id (or null) fails. */
    public static boolean fills(String adUnitId) {
        return adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches();
    }

    /** The error the service answers a malformed ad unit id with. */
    public static LoadAdError invalidRequest() {
        return new LoadAdError(1, "Invalid request: malformed ad unit id", "com.google.android.gms.ads");
    }

    /** Runs the answer later on the main looper, never inside the call. */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
