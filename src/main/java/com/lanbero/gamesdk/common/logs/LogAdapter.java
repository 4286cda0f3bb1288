/*
 * Log calls each registered sink in turn, with priorities taken from android.util.Log levels.
 */
package com.lanbero.gamesdk.common.logs;

/**
 * Where Log's lines go.
 */
public interface LogAdapter {
    void log(int priority, String tag, String message);
}
