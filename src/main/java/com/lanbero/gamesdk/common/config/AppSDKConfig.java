/*
 * Holds one set of public, mutable settings and device values that other code fills and reads
 * directly, with no getters and no checks. Every field starts empty, zero or false, so any of them
 * may still be at that default when read.
 */
package com.lanbero.gamesdk.common.config;

/**
 * The game's settings and the device values the SDK collects at run time.
 */
public class AppSDKConfig {
    public int env = 0;
    public boolean isEnabledLogcat = false;
    public boolean isEnableWriteLogToFile = false;
    /**
     * GameInitApi copies GameID, Channel and GameVersion when it is constructed, so these three
     * must be set before game init runs.
     */
    public String GameID = "";
    public String ComGameId = "";
    public String GameVersion = "";
    public String GameTp = "";
    public String GameOriginChannel = "";
    public String Channel = "";
    public String WeChatAppID = "";
    public String TTAppId = "";
    public String TapTapAPPID = "";
    public String TapTapClientToken = "";
    public String TapTapClientID = "";
    public String DouYinClientId = "";
    public String AppLogKey = "";
    public String AndroidID = "";
    public String OAID = "";
    public String OAID_MIIT = "";
    public String ipV6 = "";
    public String activeLoginMatchId = "";
    /**
     * The only field with a non-empty default.
     */
    public String SdkVersion = "1.0.0";
    public String BuildTime = "";
    public int AddictionAge = 0;
    public int GetHonorOaid = 0;
    public boolean AccountStateCanToken = false;
    public boolean isExitGame = false;
    public boolean useCustomProtocol = false;
    public int mNotchHeight = 0;
    public double designSize = 0;
    public int secondPicId = 0;
    public long launchDuringTime = 0;
}
