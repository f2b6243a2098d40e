/*
 * Callback reporting, as a boolean, whether an ad load succeeded.
 */
package com.support.utils;

public interface AdLoadedListener {
    void onAdLoaded(boolean isLoaded);
}
