/*
 * Serves as EasyConfig's handler. PostRequest gives it each reply together with the type read from
 * the listener; its return value goes to onSucceed and anything it throws goes to onFail.
 */
package com.lanbero.gamesdk.common.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.network.config.IRequestHandler;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Reads a successful reply's JSON into the listener's type (a String type gets the body as it is).
 */
public class DefaultRequestHandler implements IRequestHandler {
    private final Context context;

    public DefaultRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public Object requestSucceed(Response response, Type type) throws Exception {
        // A non-2xx reply becomes an IOException naming the status and url, so it reaches onFail
        // and is not retried.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        // A missing body is read as empty text. string() consumes the body, which can be read only
        // once.
        String body = response.body() == null ? "" : response.body().string();
        if (type == String.class) {
            return body;
        }
        // The type may be generic, such as HttpData<GameInitData>, so fastjson also fills the
        // nested types.
        return JSON.parseObject(body, type);
    }
}
