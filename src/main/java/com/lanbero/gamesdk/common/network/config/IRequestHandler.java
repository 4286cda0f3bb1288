/*
 * PostRequest calls this on OkHttp's callback thread for every reply; the result goes to onSucceed
 * and any exception goes to onFail.
 */
package com.lanbero.gamesdk.common.network.config;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Turns a reply into the listener's type.
 */
public interface IRequestHandler {
    Object requestSucceed(Response response, Type type) throws Exception;
}
