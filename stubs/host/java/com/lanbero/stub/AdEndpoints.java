/*
 * Part of the server stand-in (see StubServer): the game's ad placements that the platform server
 * gives (/sdk/game/ad), and the ad network that the ad SDK stand-in loads reward videos from
 * (/ad/reward/load), which serves the unit ids of those placements and no others.
 */
package com.lanbero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdEndpoints {
    /** The game's placements: placement id, ad type, unit id, and the unit's ecpm. */
    static final String[][] PLACEMENTS = {
            {"reward_home", "reward_video", "102001", "1500.00"},
            {"reward_daily", "reward_video", "102002", "900.00"},
            {"banner_home", "banner", "102003", "300.00"},
    };

    static void register(StubServer server) {
        server.on("/sdk/game/ad", req -> {
            if (req.fields.getOrDefault("gameId", "").isEmpty()) {
                return StubServer.reply(10016, "gameId is missing", null);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            if ("groMoreAndroidAdId".equals(req.fields.get("adTp"))) {
                for (String[] p : PLACEMENTS) {
                    Map<String, Object> placement = new LinkedHashMap<>();
                    placement.put("placementId", p[0]);
                    placement.put("adType", p[1]);
                    placement.put("adUnitId", p[2]);
                    list.add(placement);
                }
            }
            return StubServer.reply(0, "ok", list);
        });
        server.on("/ad/reward/load", req -> {
            String codeId = req.fields.get("codeId");
            AttributionEndpoints.log(server, "/ad/reward/load", "codeId=" + codeId);
            for (String[] p : PLACEMENTS) {
                if (p[2].equals(codeId) && "reward_video".equals(p[1])) {
                    Map<String, Object> ad = new LinkedHashMap<>();
                    ad.put("ecpm", p[3]);
                    ad.put("slotId", codeId);
                    ad.put("channel", "pangle");
                    ad.put("sdkName", "pangle");
                    return StubServer.reply(0, "ok", ad);
                }
            }
            return StubServer.reply(40006, "no reward video unit " + codeId, null);
        });
    }
}
