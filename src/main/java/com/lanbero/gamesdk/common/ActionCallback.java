/*
 * Lets native code receive the answer to an action it started, as AdConfig.requestAdConfig does.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * A native caller's answer for one action.
 */
public interface ActionCallback {
    void onActionCallback(Action action);
}
