// Stand-in for the maker's ads config (AdManager): no ad network here; ads count as enabled, but nothing is ever shown.
package com.quickcode.adsconfig;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    // Ads are on, so callers go through their ad listener paths (the load then fails).
    public static boolean isAdEnabled() {
        return true;
    }

    public static boolean shouldShowInterstitial() {
        return true;
    }

    // A new interstitial whose load is started; it reports onAdFailedToLoad to its listener.
    public InterstitialAd getInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.loadAd();
        return interstitialAd;
    }

    public void showInterstitial(Activity activity) {
    }

    public void showBannerAd(RelativeLayout container) {
    }
}
