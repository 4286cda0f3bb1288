/*
 * Stand-in for the ad SDK's loaded reward video. A show plays the interaction callbacks on the
 * main looper, 100 ms apart: shown, a valid reward, video complete, closed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public class TTRewardVideoAd {
    private final MediationAdEcpmInfo ecpm;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    /** The mediation side of the ad: the ecpm of the network that served it. */
    public class MediationManager {
        public MediationAdEcpmInfo getShowEcpm() {
            return ecpm;
        }

        public void destroy() {
        }
    }

    TTRewardVideoAd(MediationAdEcpmInfo ecpm) {
        this.ecpm = ecpm;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        // Scripted at fixed delays with no video played; onRewardVerify, skip, bar click and video
        // error never fire, while the SDK calls them as the user and the video drive it.
        main.post(l::onAdShow);
        main.postDelayed(() -> l.onRewardArrived(true, 0, new Bundle()), 100);
        main.postDelayed(l::onVideoComplete, 200);
        main.postDelayed(l::onAdClose, 300);
    }

    public MediationManager getMediationManager() {
        return new MediationManager();
    }
}
