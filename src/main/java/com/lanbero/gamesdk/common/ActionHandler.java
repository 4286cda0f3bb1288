/*
 * One listener sees every answered action, whichever response produced it.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * Receives every action that the SDK answers to its caller (AppSDK.onActionCallback).
 */
public interface ActionHandler {
    void onAction(Action action);
}
