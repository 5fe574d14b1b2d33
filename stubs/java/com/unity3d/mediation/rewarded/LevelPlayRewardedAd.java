/*
 * Stand-in for the rewarded-video ad network (LevelPlay mediation), which is not served here. A
 * load is answered with a loaded ad; showing a loaded ad displays it, rewards and closes it, and
 * then it must be loaded again. No placement is capped.
 */
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static boolean isPlacementCapped(String placementName) {
        return false;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(new LevelPlayAdInfo());
    }

    public void showAd(Activity activity, String placementName) {
        LevelPlayAdInfo adInfo = new LevelPlayAdInfo();
        if (!ready) {
            listener.onAdDisplayFailed(new LevelPlayAdError("no ad loaded for " + adUnitId), adInfo);
            return;
        }
        ready = false;
        listener.onAdDisplayed(adInfo);
        listener.onAdRewarded(new LevelPlayReward(), adInfo);
        listener.onAdClosed(adInfo);
    }
}
