/*
 * Gives the platform server path that checks whether the cached login is still valid, and keeps
 * the game id from the params map, using "" when it is absent.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

/**
 * Whether the cached login (its token, the timestamp) is still valid on the platform server.
 */
public class CheckLoginApi implements IRequestApi {
    private final String gameId;

    public CheckLoginApi(Map<String, Object> params) {
        gameId = SafeMap.transformTo(params, "gameId", "");
    }

    @Override
    public String getApi() {
        return "/sdk/user/checkLogin";
    }
}
