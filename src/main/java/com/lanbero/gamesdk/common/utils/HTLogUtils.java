/*
 * Sends analytics-style calls to the SDK log at debug level under tag HTLog, so they appear only
 * where a log adapter has been added.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.logs.Log;

import java.util.Map;

/**
 * The SDK's event log: events and user properties go to the SDK log.
 */
public class HTLogUtils {
    private static final String TAG = "HTLog";

    public static void htLogEvent(String event, Map<String, ?> properties, Map<String, ?> userProperties) {
        // Properties are converted to JSON by Utils.objectToJson. The user part is appended only
        // when userProperties is not null.
        Log.d(TAG, "event " + event + " " + Utils.objectToJson(properties) + (userProperties == null ? "" : " user " + Utils.objectToJson(userProperties)));
    }

    public static void htLogAddUserProperty(String name, Object value) {
        Log.d(TAG, "add user property " + name + "=" + value);
    }

    /**
     * Same as the add call except for the word logged.
     */
    public static void htLogSetUserProperty(String name, Object value) {
        Log.d(TAG, "set user property " + name + "=" + value);
    }
}
