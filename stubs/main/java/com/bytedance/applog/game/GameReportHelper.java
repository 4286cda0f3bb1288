/*
 * Stand-in for the attribution log SDK's game events: each is kept and printed (see AppLog).
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        // Keeps four of the arguments; the SDK reports all of them.
        AppLog.record("purchase id=" + id + " channel=" + channel + " success=" + isSuccess + " amount=" + amount);
    }
}
