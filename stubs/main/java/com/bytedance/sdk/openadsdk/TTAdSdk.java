/*
 * Stand-in for the ad SDK's entry point (reward video with mediation): it keeps the app id it is
 * initialised with and hands out the ad loader. The ads come from the ad network stand-in (see
 * TTAdNative).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Starts at once; fails only without init. */
    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(-1, "not initialised");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
