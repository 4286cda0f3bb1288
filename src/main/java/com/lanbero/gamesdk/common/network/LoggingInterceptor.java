/*
 * An OkHttp interceptor that logs the method and url before passing the request on, and the status
 * code and url once the reply comes back.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.logs.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs each request and the status of its reply.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "EasyHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(TAG, chain.request().method() + " " + chain.request().url());
        // If proceed throws, the exception passes through and no status line is logged.
        Response response = chain.proceed(chain.request());
        Log.d(TAG, response.code() + " " + chain.request().url());
        return response;
    }
}
