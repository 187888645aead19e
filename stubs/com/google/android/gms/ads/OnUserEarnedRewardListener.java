/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served): hears of an earned reward.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
