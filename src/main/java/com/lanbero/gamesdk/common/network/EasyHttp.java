/*
 * Starts requests: post wraps the given lifecycle in a new PostRequest, which the caller sets up
 * with api(...) and runs with request(...).
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.request.PostRequest;

/**
 * Starts requests bound to an activity's lifecycle.
 */
public final class EasyHttp {
    private EasyHttp() {
    }

    /**
     * A null lifecycle is accepted, and results are then always delivered.
     */
    public static PostRequest post(ActivityLifecycle lifecycle) {
        return new PostRequest(lifecycle);
    }
}
