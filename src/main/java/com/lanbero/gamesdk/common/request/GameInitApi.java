/*
 * Request object for game init. PostRequest sends its three private fields as the form fields
 * gameId, channel and gameVersion to /sdk/game/init on the configured server.
 */
package com.lanbero.gamesdk.common.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * The game's config from the platform server: code book, login order and pay list.
 */
public class GameInitApi implements IRequestApi {
    /**
     * The values are copied from AppSDKConfig when the object is built, so that config must be
     * filled before new GameInitApi() is called.
     */
    private final String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
    private final String channel = AppSDK.getInstance().getAppSDKConfig().Channel;
    private final String gameVersion = AppSDK.getInstance().getAppSDKConfig().GameVersion;

    @Override
    public String getApi() {
        return "/sdk/game/init";
    }
}
