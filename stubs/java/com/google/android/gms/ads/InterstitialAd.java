/*
 * Plain stand-in for Google Play services' InterstitialAd, an ad service that is not rebuilt here:
 * the stand-in ad network never has an ad, so none is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
