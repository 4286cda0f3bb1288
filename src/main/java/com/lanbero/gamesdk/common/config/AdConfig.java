/*
 * Holds the game's ad placements in a map keyed by placement id, which requestAdConfig fills from
 * the server's /sdk/game/ad reply. Until a load succeeds, every lookup returns null. A successful
 * load rebuilds the whole map, while a failed load or a failed request leaves the earlier
 * placements in place. Answers go to the optional callback as a tag 1 action.
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's ad placements.
 */
public class AdConfig {
    private final Map<String, Placement> placements = new HashMap<>();

    /**
     * The placement with that id, or null when the config has none.
     */
    public Placement getPlacement(String placementId) {
        return placements.get(placementId);
    }

    /**
     * Loads the game's placements of the ad network adTp from the platform server and keeps them in
     * place of the old ones. callback, when given, gets "ad-config" with meta errCode 0 or the
     * error.
     */
    public void requestAdConfig(String adTp, ActionCallback callback) {
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new AdConfigApi(adTp)).request(new OnHttpListener<HttpData<List<Placement>>>() {
            @Override
            public void onSucceed(HttpData<List<Placement>> result) {
                // Success needs a non-null reply, data and meta, and errCode 0. A reply with
                // errCode 0 but no data counts as a failure and keeps the old placements.
                boolean ok = result != null && result.getData() != null && result.getMeta() != null && result.getMeta().getErrCode() == 0;
                if (ok) {
                    // Clearing first drops placements the server no longer lists, so the map
                    // matches the latest reply.
                    placements.clear();
                    for (Placement placement : result.getData()) {
                        // If two placements share an id, the later one in the list wins.
                        placements.put(placement.getPlacementId(), placement);
                    }
                }
                answer(callback, ok ? 0 : -1, ok ? "" : "ad config failed");
            }

            @Override
            public void onFail(Exception e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                answer(callback, -1, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Answers carry tag 1, the native tag; with no callback the result is dropped without notice.
     */
    private static void answer(ActionCallback callback, int code, String msg) {
        if (callback != null) {
            Action action = new Action("ad-config", 1);
            action.meta = new Action.ActionMeta(code, msg);
            callback.onActionCallback(action);
        }
    }

    /**
     * One placement: the game's placement id, its ad type ("reward_video", ...) and the ad
     * network's unit id.
     */
    public static class Placement {
        private String placementId;
        private String adType;
        private String adUnitId;

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }
    }

    private static class AdConfigApi implements IRequestApi {
        /**
         * Read from AppSDK's config when the request object is built, which happens once per
         * requestAdConfig call.
         */
        private final String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        private final String channel = AppSDK.getInstance().getAppSDKConfig().Channel;
        private final String adTp;

        AdConfigApi(String adTp) {
            this.adTp = adTp;
        }

        @Override
        public String getApi() {
            return "/sdk/game/ad";
        }
    }
}
