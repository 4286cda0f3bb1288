/*
 * Gives the platform login path and keeps the game id and the login type from the params map; each
 * is "" when absent.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

/**
 * A login on the platform server: the account of the login type tp (visitor, WeChat, QQ, phone,
 * channels). The body carries the login's parameters; the game and the type also go in the query.
 */
public class UserLoginApi implements IRequestApi {
    private final String gameId;
    private final String tp;

    public UserLoginApi(Map<String, Object> params) {
        gameId = SafeMap.transformTo(params, "gameId", "");
        // tp is the login type string, e.g. "app-mobile"; a missing tp becomes "".
        tp = SafeMap.transformTo(params, "tp", "");
    }

    @Override
    public String getApi() {
        return "/sdk/user/login";
    }
}
