/*
 * Connects the game's named ad actions to AdvBridge. registerAction subscribes the shared instance
 * to five action names in ActionCenter. onAction and onNativeAction then send each name to the
 * matching AdvBridge call. Of the Activity lifecycle callbacks, only onDestroy does work,
 * releasing the cached ads; the others are empty, and onKeyDown never consumes a key.
 */
package com.lanbero.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;

public class AdActionResponse extends ActionResponse implements ActivityCallback {
    private static final String TAG = "AdActionResponse";

    public AdActionResponse() throws SingletonException {
    }

    /**
     * Any exception from the singleton lookup is swallowed, and the method returns null instead of
     * throwing.
     */
    public static AdActionResponse getInstance() {
        try {
            return getInstance(AdActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onAction(Action action) {
        // A null action or an unrecognised name is ignored, and the caller gets no reply.
        if (null != action) {
            switch (action.action) {
                case "preload_ad": {
                    AdvBridge.preloadAd(action);
                    break;
                }
                case "show_ad": {
                    AdvBridge.showAd(action);
                    break;
                }
                case "show_topon_reward_video_ad": {
                    AdvBridge.showRewardVideo(action);
                    break;
                }
                case "preload_topon_reward_video_ad": {
                    AdvBridge.preloadRewardVideo(action);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onNativeAction(Action nativeAction) {
        // Only native-game-init is handled. Because initAd restarts the SDK and empties the ad
        // cache, repeating this action drops every preloaded ad.
        switch (nativeAction.action) {
            case "native-game-init": {
                AdvBridge.initAd();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void registerAction() {
        // Each name handled in onAction and onNativeAction is registered here, and all five map to
        // this same shared instance.
        AdActionResponse instance = AdActionResponse.getInstance();
        ActionCenter.getInstance()
                .addAction("preload_ad", instance);
        ActionCenter.getInstance()
                .addAction("show_ad", instance);
        ActionCenter.getInstance()
                .addAction("show_topon_reward_video_ad", instance);
        ActionCenter.getInstance()
                .addAction("preload_topon_reward_video_ad", instance);
        ActionCenter.getInstance()
                .addAction("native-game-init", instance);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy() {
        // When the host is destroyed, every cached reward video ad is released through AdvBridge.
        AdvBridge.destroy();
    }
}
