/*
 * Gives the path for exchanging a WeChat code for user info, and keeps the game id from the params
 * map, using "" when the key is missing.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

/**
 * A WeChat code exchanged for the WeChat user's name and icon (signed; see weChatToGetUserInfo).
 */
public class UpLoadWXCodeApi implements IRequestApi {
    private final String gameId;

    public UpLoadWXCodeApi(Map<String, Object> params) {
        gameId = SafeMap.transformTo(params, "gameId", "");
    }

    @Override
    public String getApi() {
        return "/sdk/user/wxUserInfo";
    }
}
