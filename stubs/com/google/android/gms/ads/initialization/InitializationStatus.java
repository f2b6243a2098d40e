// Stand-in for the Google Mobile Ads SDK's InitializationStatus: always ready.
package com.google.android.gms.ads.initialization;

import androidx.annotation.NonNull;

public class InitializationStatus {
    public InitializationStatus() {
    }

    @NonNull
    @Override
    public String toString() {
        return "InitializationStatus{ready}";
    }
}
