/*
 * PostRequest calls this after the fields are read and before the request is built. Edits to
 * params and headers are sent; the url is passed as an immutable string, so it cannot be changed
 * here.
 */
package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

/**
 * Sees every request's url, method, fields and headers before it is sent, and may change them.
 */
public interface IRequestInterceptor {
    void intercept(String url, String method, HttpParams params, HttpHeaders headers);
}
