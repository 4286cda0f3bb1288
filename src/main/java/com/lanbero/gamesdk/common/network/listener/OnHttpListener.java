/*
 * PostRequest reads T from the listener's generic interface to decide how to parse the reply, and
 * calls exactly one of these methods, or neither if the activity is gone.
 */
package com.lanbero.gamesdk.common.network.listener;

/**
 * A request's result, on the main thread; T is the type the reply's JSON is read into.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
