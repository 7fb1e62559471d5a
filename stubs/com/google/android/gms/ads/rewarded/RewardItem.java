// Stand-in for Google Mobile Ads' RewardItem (no ad network here: no reward is ever handed out).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
