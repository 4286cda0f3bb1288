/*
 * Starts the mediation ad SDK and keeps a static cache of ready reward video ads, keyed by
 * placement id. initAd initialises and starts the SDK and then requests the ad config. preloadAd
 * and showAd read the placementId from the action's extra and check the ad type from Utils before
 * delegating to preloadRewardVideo and showRewardVideo. A RewardVideo enters cacheAdvView only
 * after its own video has been cached, and it leaves when it is shown or when destroy or
 * cleanCacheAdv clears the map.
 */
package com.lanbero.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.HashMap;
import java.util.Map;

public class AdvBridge {
    /**
     * Holds only ads whose video is already cached. RewardVideo adds itself on load and removes
     * itself on show, so showing the same placement a second time needs another preload.
     */
    public static final HashMap<String, RewardVideo> cacheAdvView = new HashMap<>();
    private static final String TAG = "AdvBridge";

    public static void destroy() {
        // Destroys each cached ad and empties the map, so a destroyed ad is never shown.
        for (Map.Entry<String, RewardVideo> rewardVideoEntry : cacheAdvView.entrySet()) {
            rewardVideoEntry.getValue().destroy();
        }
        cacheAdvView.clear();
    }

    public static void initAd() {
        final Context context = AppSDK.getInstance().getActContext();//获取用户的activity
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final String applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);
        // The app id comes from the SDK config's TTAppId, and the app name is the label read
        // above.
        TTAdSdk.init(
                context,
                new TTAdConfig.Builder()
                        .appId(AppSDK.getInstance().getAppSDKConfig().TTAppId)
                        .useMediation(true)
                        .appName(applicationLabel)
                        .supportMultiProcess(true)
                        .build()
        );
        /*启动聚合广告sdk，并初始化相关模块*/
        TTAdSdk.start(new TTAdSdk.Callback() {
            // Start results are only written to the log; no caller is told whether the start
            // succeeded or failed.
            @Override
            public void success() {
                Log.i("devuser", "初始化success: ");
            }

            @Override
            public void fail(int code, String message) {
                Log.i("devuser", "初始化 fail: " + code + " " + message);
            }
        });
        // Runs after start and drops any ads cached before this call without calling their
        // destroy.
        cacheAdvView.clear();
        AppSDK.getInstance().getAdConfig().requestAdConfig("groMoreAndroidAdId", null);
    }

    /**
     * 预加载广告
     *
     * @param action placementId
     */
    public static void preloadAd(Action action) {
        String placementId;
        // A missing placementId gives null, which TextUtils.isEmpty treats like an empty string,
        // so it takes the failure branch below.
        placementId = SafeMap.transformTo(action.extra, "placementId", null);
        if (!TextUtils.isEmpty(placementId)) {
            // Only reward_video is supported. Any other type, including null, is sent to the
            // caller as onAdFailed and logged as load_fail.
            String advType = Utils.getAdvType(placementId);
            if ("reward_video".equals(advType)) {
                preloadRewardVideo(action);
            } else {
                String errorMsg = "广告类型为空";
                Utils.callJS(action.action, "onAdFailed", errorMsg, placementId);
                Utils.logEvent("load_fail", errorMsg);
            }
        } else {
            String errorMsg = "placementId 为空";
            Utils.callJS(action.action, "onAdFailed", errorMsg, placementId);
            Utils.logEvent("load_fail", errorMsg);
        }
    }

    public static void preloadRewardVideo(Action action) {
        String placementId = SafeMap.transformTo(action.extra, "placementId", null);
        // A cached object is reused and loads again into itself. Otherwise a new RewardVideo is
        // built, and it joins the cache only once its video is cached.
        RewardVideo rewardVideo = cacheAdvView.get(placementId);
        if (rewardVideo == null) {
            rewardVideo = new RewardVideo(action);
        }
        rewardVideo.preloadRewardVideo();
    }

    /**
     * 展示广告
     */
    public static void showAd(Action action) {
        String placementId = SafeMap.transformTo(action.extra, "placementId", null);
        // Makes the same checks as preloadAd, but failures reply with onRewardedVideoAdPlayFailed
        // and are logged as show_fail.
        if (!TextUtils.isEmpty(placementId)) {
            String advType = Utils.getAdvType(placementId);
            Log.d(TAG, "展示广告类型:" + advType);
            if ("reward_video".equals(advType)) {
                showRewardVideo(action);
            } else {
                String errorMsg = "广告类型为" + advType;
                Utils.logEvent("show_fail", errorMsg);
                Utils.callJS(action.action, "onRewardedVideoAdPlayFailed", "广告类型为空 为空", placementId);
            }
        } else {
            String errorMsg = "placementId 为空";
            Utils.callJS(action.action, "onRewardedVideoAdPlayFailed", errorMsg, placementId);
            Utils.logEvent("show_fail", errorMsg);
        }
    }

    public static void showRewardVideo(Action action) {
        String placementId = SafeMap.transformTo(action.extra, "placementId", null);
        RewardVideo rewardVideo = cacheAdvView.get(placementId);
        // With nothing cached, the caller gets onRewardedVideoAdPlayFailed and a preload starts at
        // once, so a later show of this placement can succeed.
        if (rewardVideo != null) {
            rewardVideo.showRewardVideo();
        } else {
            String errorMsg = "广告对象 为空";
            Utils.callJS(action.action, "onRewardedVideoAdPlayFailed", "placementId 为空", placementId);
            preloadRewardVideo(action);
            Utils.logEvent("show_fail", errorMsg);
        }
    }

    public static void cleanCacheAdv() {
        // Empties the cache without calling destroy on the ads, unlike destroy above.
        cacheAdvView.clear();
    }

}
