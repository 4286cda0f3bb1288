/*
 * Wraps one activity so PostRequest can ask, when a result arrives, whether that activity is
 * destroyed. It holds a strong reference to the activity for as long as the wrapper lives.
 */
package com.lanbero.gamesdk.common.network.lifecycle;

import android.app.Activity;

/**
 * Binds requests to an activity: their results are dropped once it is destroyed.
 */
public class ActivityLifecycle {
    private final Activity activity;

    public ActivityLifecycle(Activity activity) {
        this.activity = activity;
    }

    public boolean isDestroyed() {
        return activity.isDestroyed();
    }
}
