/*
 * Per-placement state kept by AD: the current RewardVideoAD, whether onReward fired, and the
 * listener ShowAd reports to.
 */
package com.belletec.tencentad;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

class ADRecord {
    /**
     * Compared by identity in AD to drop callbacks from superseded loads; null after close, error
     * or exhausted retries.
     */
    RewardVideoAD rewardVideoAd;
    boolean hasReward;
    IADListener listener;

    public RewardVideoAD GetRewardVideoAd() {
        return rewardVideoAd;
    }

    public void SetRewardVideoAd(RewardVideoAD rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    public boolean GetHasReward() {
        return hasReward;
    }

    public void SetHasReward(boolean hasReward) {
        this.hasReward = hasReward;
    }

    public IADListener GetListener() {
        return listener;
    }

    public void SetListener(IADListener listener) {
        this.listener = listener;
    }
}
