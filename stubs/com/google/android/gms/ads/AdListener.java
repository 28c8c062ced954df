// Stand-in for Google Mobile Ads' AdListener: no ad network here; callbacks of an interstitial, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
