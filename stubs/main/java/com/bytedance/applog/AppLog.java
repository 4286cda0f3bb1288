/*
 * Stand-in for the attribution log SDK (AppLog): it sends nothing; each call the app makes (init
 * here, the game events in GameReportHelper) is kept in order in events and printed, for the host
 * runner and tests.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static final AppLog instance = new AppLog();

    public static void record(String event) {
        events.add(event);
        System.out.println("[applog] " + event);
    }

    /**
     * Ignored here, as nothing is sent; in AppLog it turns encryption and compression of uploads
     * on or off.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        record("init appId=" + config.appId + " channel=" + config.channel);
    }

    public static AppLog getInstance() {
        return instance;
    }
}
