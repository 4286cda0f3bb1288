/*
 * Wraps one reward video ad for one placement. The constructor fixes the placement and ad unit ids
 * and builds a single reply Action. preloadRewardVideo loads the ad through the SDK, and
 * showRewardVideo plays it. Every SDK event is reported by rewriting the callbackName and action
 * name of that one returnAction and sending it back through ActionCenter. The object puts itself
 * in AdvBridge.cacheAdvView when its video is cached and removes itself when shown, so a load must
 * finish before AdvBridge can show it. A valid reward also sends upload-info actions carrying eCPM
 * details to native responders.
 */
package com.lanbero.ad;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

public class RewardVideo {
    public String TAG = "RewardVideo";
    /**
     * Reused for every reply to the caller. Each event overwrites its action name and its
     * callbackName before sending it.
     */
    public Action returnAction;
    public String placementId;
    private TTAdNative mAdNativeLoader;
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * Chooses the delay for close, complete and error replies: 100 ms when true and 1000 ms when
     * false. showRewardVideo sets it false and onRewardArrived sets it true. For example, closing
     * before any reward sends onRewardedVideoAdClosed after 1000 ms, and closing after
     * onRewardArrived sends it after 100 ms.
     */
    private boolean isReward = true;

    /**
     * Resolved once from placementId. preloadRewardVideo checks Utils.getAdvId(placementId) again
     * rather than reading this field.
     */
    private final String mAdUnitId;

    public RewardVideo(Action action) {
        // Null when the action's extra has no placementId, and that null then flows into getAdvId
        // and the reply map.
        placementId = SafeMap.transformTo(action.extra, "placementId", null);
        mAdUnitId = Utils.getAdvId(placementId);
        HashMap<String, Object> returnMap = new HashMap<>();
        // The reply starts with the incoming action name, and each later event overwrites it with
        // preload_ad or show_ad.
        returnAction = new Action(action.action, 2, returnMap);
        returnAction.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        // Every reply carries errCode 0 and the placementId, for failures as well as successes, so
        // callbackName alone tells the outcome.
        returnMap.put("errCode", 0);
        returnMap.put("placementId", placementId);
    }

    public void destroy() {
        // Releases the SDK ad through its mediation manager, and does nothing if no ad was ever
        // cached.
        if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
            mTTRewardVideoAd.getMediationManager().destroy();
        }
    }

    public void preloadRewardVideo() {
        returnAction.action = "preload_ad";
        //创建广告请求参数AdSlot
        mAdNativeLoader = TTAdSdk.getAdManager().createAdNative(AppSDK.getInstance().actContext);
        // The slot ties the request to mAdUnitId and uses default mediation options.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mAdUnitId)
                .setMediationAdSlot(new MediationAdSlot.Builder().build())
                .setOrientation(1)
                .build();
        // An empty ad id sends onAdFailed under action "preload_ad" and returns before
        // loadRewardVideoAd.
        if (TextUtils.isEmpty(Utils.getAdvId(placementId))) {
            returnAction.extra.put("callbackName", "onAdFailed");
            returnAction.action = "preload_ad";
            ActionCenter.getInstance().responseActionToCaller(returnAction);
            return;
        }
        // Success is reported only from onRewardVideoCached(TTRewardVideoAd). The load callback
        // and the no-argument cached callback do nothing, so the ad is not kept until its video is
        // cached.
        mAdNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error replies onAdFailed and logs load_fail with the SDK message. This
                // object is never cached, so a later show finds nothing and starts a new preload.
                returnAction.action = "preload_ad";
                returnAction.extra.put("callbackName", "onAdFailed");
                ActionCenter.getInstance().responseActionToCaller(returnAction);
                Utils.reportADLog("load_fail", placementId, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached() {

            }

            /**
             * 视频广告缓存成功的回调
             */
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // Keeps the ad and tells the caller onAdLoaded. Then it registers this object
                // under placementId, replacing any earlier entry for that placement.
                mTTRewardVideoAd = ad;
                returnAction.action = "preload_ad";
                returnAction.extra.put("callbackName", "onAdLoaded");
                ActionCenter.getInstance().responseActionToCaller(returnAction);
                AdvBridge.cacheAdvView.put(placementId, RewardVideo.this);
            }

        });
    }

    public void showRewardVideo() {
        // Cleared so that close, complete and error replies wait 1000 ms until a reward arrives.
        isReward = false;
        returnAction.action = "show_ad";
        if (mTTRewardVideoAd != null) {
            // The listener is attached before showRewardVideoAd is called, so show events reach
            // it.
            mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    // Playback start is reported twice: to the caller as
                    // onRewardedVideoAdPlayStart, and to native responders as
                    // native-action-upload-info.
                    returnAction.action = "show_ad";
                    returnAction.extra.put("callbackName", "onRewardedVideoAdPlayStart");
                    ActionCenter.getInstance().responseActionToCaller(returnAction);
                    Utils.reportADLog("actvity", placementId, "");
                    Action uploadAction = new Action("native-action-upload-info", 1);
                    uploadAction.extra = new HashMap<>();
                    uploadAction.extra.put("callbackName", "onRewardedVideoAdPlayStart");
                    ActionCenter.getInstance().dispatchActionToNativeResponses(uploadAction);
                }

                @Override
                public void onAdVideoBarClick() {
                    returnAction.action = "show_ad";
                    returnAction.extra.put("callbackName", "onRewardedVideoAdPlayClicked");
                    ActionCenter.getInstance().responseActionToCaller(returnAction);
                }

                @Override
                public void onAdClose() {
                    // new Handler() binds to the calling thread's Looper, so this callback must
                    // arrive on a thread that has one. The delay is read from isReward when the
                    // event fires, not when the reply is posted.
                    Handler handler = new Handler();
                    //postDelayed()第一个参数为需要延迟执行的代码
                    handler.postDelayed(() -> {
                        returnAction.action = "show_ad";
                        returnAction.extra.put("callbackName", "onRewardedVideoAdClosed");
                        ActionCenter.getInstance().responseActionToCaller(returnAction);
                        Utils.reportADLog("close", placementId, "");
                    }, isReward ? 100 : 1000);
                }

                @Override
                public void onVideoComplete() {
                    // Sends onRewardedVideoAdPlayEnd after the same isReward-based delay as close.
                    Handler handler = new Handler();
                    //postDelayed()第一个参数为需要延迟执行的代码
                    handler.postDelayed(() -> {
                        returnAction.action = "show_ad";
                        returnAction.extra.put("callbackName", "onRewardedVideoAdPlayEnd");
                        ActionCenter.getInstance().responseActionToCaller(returnAction);
                    }, isReward ? 100 : 1000);
                }

                @Override
                public void onVideoError() {
                    // A playback error replies onRewardedVideoAdPlayFailed and logs show_fail with
                    // playError after the same delay.
                    Handler handler = new Handler();
                    //postDelayed()第一个参数为需要延迟执行的代码
                    handler.postDelayed(() -> {
                        returnAction.extra.put("callbackName", "onRewardedVideoAdPlayFailed");
                        returnAction.action = "show_ad";
                        ActionCenter.getInstance().responseActionToCaller(returnAction);
                        Utils.reportADLog("show_fail", placementId, "playError");
                    }, isReward ? 100 : 1000);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    // An invalid reward is only logged as reward_error, and the caller gets no
                    // onReward.
                    if (isRewardValid) {
                        returnAction.action = "show_ad";
                        returnAction.extra.put("callbackName", "onReward");
                        ActionCenter.getInstance().responseActionToCaller(returnAction);
                        Utils.reportADLog("success", placementId, "");

                        // Any exception while gathering eCPM data is printed and swallowed.
                        // onReward has already gone to the caller, and isReward is still reset
                        // below.
                        try {
                            MediationAdEcpmInfo showEcpm = mTTRewardVideoAd.getMediationManager().getShowEcpm();
                            Map<String, Object> upmap = new HashMap<>();
                            upmap.put("adTp", "groMoreAndroidAdId");
                            upmap.put("adGameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                            upmap.put("gameId", placementId);
                            upmap.put("logType", 17);
                            upmap.put("ecpm", showEcpm.getEcpm());
                            upmap.put("slotId", showEcpm.getSlotId());
                            upmap.put("adChannel", showEcpm.getChannel());
                            upmap.put("SdkName", showEcpm.getSdkName());
                            upmap.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
                            upmap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
                            upmap.put("sysInfo", "{\"system\":\"Android\"}");
                            upmap.put("state", true);
                            upmap.put("adFrom", "chuanshanjia");
                            EnvCombSdkInfo sdkInfo = com.lanbero.gamesdk.common.utils.Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                            // uniqueId comes from the stored sdk_last_info and is added only when
                            // it is non-empty.
                            String uniqueId = sdkInfo != null ? sdkInfo.getUniqueId() : null;
                            if (!TextUtils.isEmpty(uniqueId)) {
                                upmap.put("uniqueId", uniqueId);
                            }
                            upmap.put("adUnitId", placementId);
                            upmap.put("oaId", AppSDK.getInstance().getAppSDKConfig().OAID);
                            upmap.put("callbackName", "onReward");

                            // Sent to native responders with logType 17, the shown ad's eCPM,
                            // slot, channel and SDK name, and the app's channel, package and OAID.
                            Action uploadAction = new Action("native-action-upload-info", 1, upmap);
                            ActionCenter.getInstance().dispatchActionToNativeResponses(uploadAction);

                            Map<String, Object> rewardMap = new HashMap<>();
                            rewardMap.put("adTp", "groMoreAndroidAdId");
                            rewardMap.put("adGameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                            rewardMap.put("gameId", placementId);
                            rewardMap.put("logType", 17);
                            rewardMap.put("ecpm", showEcpm.getEcpm());
                            rewardMap.put("slotId", showEcpm.getSlotId());
                            rewardMap.put("adChannel", showEcpm.getChannel());
                            rewardMap.put("SdkName", showEcpm.getSdkName());
                            rewardMap.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
                            rewardMap.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
                            rewardMap.put("sysInfo", "{\"system\":\"Android\"}");
                            rewardMap.put("state", true);
                            rewardMap.put("adFrom", "chuanshanjia");
                            if (!TextUtils.isEmpty(uniqueId)) {
                                rewardMap.put("uniqueId", uniqueId);
                            }
                            rewardMap.put("adUnitId", placementId);
                            rewardMap.put("oaId", AppSDK.getInstance().getAppSDKConfig().OAID);
                            rewardMap.put("callbackName", "onReward");
                            Action rewardAction = new Action("native-action-upload-info-reward", 1, upmap);
                            // A second native action, native-action-upload-info-reward, follows
                            // the first.
                            ActionCenter.getInstance().dispatchActionToNativeResponses(rewardAction);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.reportADLog("reward_error", placementId, "系统判断不发送奖励");
                    }
                    // Set in both branches, so events after a reward arrives use the 100 ms delay.
                    isReward = true;
                }

                @Override
                public void onSkippedVideo() {
                    // A skip is only logged, and no reply goes to the caller.
                    Utils.reportADLog("reward_skip", placementId, "用户跳过广告");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                }
            });
            mTTRewardVideoAd.showRewardVideoAd(AppSDK.getInstance().getActContext());
            // The ad plays on the current activity, and the object leaves the cache at once, so
            // each loaded ad can be shown only once through AdvBridge.
            AdvBridge.cacheAdvView.remove(placementId);
            Utils.reportADLog("call", null, null);
        } else {
            // No loaded ad: the reply onRewardedVideoAdPlayFailed goes under show_ad, set above.
            // Then a new load starts, and it later replies under preload_ad.
            returnAction.extra.put("callbackName", "onRewardedVideoAdPlayFailed");
            ActionCenter.getInstance().responseActionToCaller(returnAction);
            preloadRewardVideo();
            Utils.logEvent("show_fail", "广告没有ready");
        }
    }

}
