// Stand-in for Google Mobile Ads' AdListener (no ad network here: only failures are ever reported).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
