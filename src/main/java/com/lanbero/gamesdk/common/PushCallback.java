package com.lanbero.gamesdk.common;

/**
 * Kept by AppSDK for the push module, which this build does not contain.
 */
public interface PushCallback {
}
