/*
 * Holds two static values shared by the whole process and two per-instance flags. All four start
 * null, empty or false until other code sets them.
 */
package com.lanbero.gamesdk.common.config;

/**
 * The game activity to start after the splash, the game's id, and the states of the channel SDKs.
 */
public class SDKConfig {
    public static Class<?> activityClass = null;
    public static String gameId = "";
    public boolean isOneKeyInited = false;
    public boolean isWeChatInstalled = false;
}
