/*
 * Stand-in for Umeng's analytics set-up (not served here): it only records whether the full init
 * has run, since this build sends no analytics.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static boolean initialized = false;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }
}
