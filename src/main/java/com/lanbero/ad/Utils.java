/*
 * Helpers shared by the ad module: placement lookups in the SDK's AdConfig, failure answers sent
 * through ActionCenter to the game, and ad events written to the SDK log. Each lookup asks
 * AdConfig again, so the results always follow the most recently loaded config.
 */
package com.lanbero.ad;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad module's helpers: a placement's type and unit id from AdConfig, the failure answer to the
 * game, and the ad events to the SDK log.
 */
class Utils {

    /**
     * The placement's ad type, or null when the ad config has no such placement.
     */
    static String getAdvType(String placementId) {
        AdConfig.Placement placement = AppSDK.getInstance().getAdConfig().getPlacement(placementId);
        return placement == null ? null : placement.getAdType();
    }

    /**
     * The ad network's unit id for the placement, or null when the ad config has no such placement.
     */
    static String getAdvId(String placementId) {
        AdConfig.Placement placement = AppSDK.getInstance().getAdConfig().getPlacement(placementId);
        return placement == null ? null : placement.getAdUnitId();
    }

    /**
     * Answers the game's action with a failure: extra callbackName, placementId, errCode -1 and
     * errMsg, and the same code and message in meta.
     */
    static void callJS(String action, String callbackName, String message, String placementId) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("errCode", -1);
        extra.put("errMsg", message);
        extra.put("callbackName", callbackName);
        extra.put("placementId", placementId);
        // Tag 2 addresses the answer to the game side (see Action), and ActionCenter hands it on
        // to AppSDK.onActionCallback.
        Action answer = new Action(action, 2, extra);
        answer.meta = new Action.ActionMeta(-1, message);
        ActionCenter.getInstance().responseActionToCaller(answer);
    }

    /**
     * An event with no placement, so placementId is logged as null.
     */
    static void logEvent(String state, String message) {
        reportADLog(state, null, message);
    }

    /**
     * One ad event ("call", "load_fail", "show_fail", "success", ...) to the SDK log as "sdk_ad".
     */
    static void reportADLog(String state, String placementId, String message) {
        Map<String, Object> event = new HashMap<>();
        event.put("ad_state", state);
        // Every event carries the same ad_tp constant, whatever the placement.
        event.put("ad_tp", "groMoreAndroidAdId");
        event.put("placementId", placementId);
        // The unit id is looked up again at log time. It is null for an unknown placement and
        // before any ad config has loaded, because the placement map starts empty.
        event.put("adUnitId", getAdvId(placementId));
        event.put("message", message);
        HTLogUtils.htLogEvent("sdk_ad", event, null);
    }
}
