// Stand-in for the Google Mobile Ads SDK's LoadAdError: the AdError given when an ad fails to load.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {
    public LoadAdError(int code, @NonNull String message, @NonNull String domain) {
        super(code, message, domain);
    }
}
