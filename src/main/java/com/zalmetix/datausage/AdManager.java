package com.zalmetix.datausage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the banner and the full-screen ads of the free build. The prime build, or a screen that
 * is not in front (adsSuppressed), shows none.
 */
public class AdManager {
    public static boolean adsSuppressed = false;
    public static int adsClosedCount = 0;
    /** An ad that is not loaded yet is asked for again at most this often. */
    public static int retryDelaySeconds = 20;

    private static boolean primeVersion = false;
    private static InterstitialAd interstitialAd;
    private static long lastRequestTime;

    public static void setPrimeVersion(boolean prime) {
        primeVersion = prime;
    }

    public static void loadAds(Context context) {
        if (primeVersion)
            return;
        interstitialAd = new InterstitialAd(context);
        requestAd();
    }

    private static void requestAd() {
        lastRequestTime = System.currentTimeMillis();
        interstitialAd.loadAd();
    }

    public static void showAd() {
        if (primeVersion || adsSuppressed || interstitialAd == null)
            return;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            adsClosedCount++;
            requestAd();
        } else if (System.currentTimeMillis() - lastRequestTime >= retryDelaySeconds * 1000L) {
            requestAd();
        }
    }

    /** The ad of the first back press. */
    public static void showSecondAd() {
        showAd();
    }

    public static void loadBanner(AdView adView) {
        if (primeVersion)
            adView.setVisibility(View.GONE);
        else
            adView.loadAd();
    }
}
