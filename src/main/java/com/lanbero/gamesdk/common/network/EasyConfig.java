/*
 * Configures the HTTP layer. with(client) starts a builder, the setters fill it and return it for
 * chaining, and into() publishes it as the instance getInstance returns. PostRequest reads the
 * client, server, handler, interceptor and retry values from that instance on every request, so
 * into() must run before the first request, or getInstance returns null. Nothing is frozen after
 * into(), so later setter calls change the live settings.
 */
package com.lanbero.gamesdk.common.network;

import com.lanbero.gamesdk.common.network.config.IRequestHandler;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP layer's settings: the client, the default server, the reply handler, the interceptor
 * and the retries. Built with with(...)...into().
 */
public class EasyConfig {
    /**
     * volatile, so a config published by into() on one thread is seen fully by threads that read
     * it afterwards.
     */
    private static volatile EasyConfig instance;
    private final OkHttpClient client;
    private CookiesManager cookiesManager;
    private String server;
    private IRequestHandler handler;
    private IRequestInterceptor interceptor;
    /**
     * Number of extra attempts after a network failure. It defaults to 0, so a failed call is
     * reported after a single attempt.
     */
    private int retryCount;
    /**
     * Delay in milliseconds before each extra attempt, 0 by default.
     */
    private long retryTime;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        return instance;
    }

    public EasyConfig setCookiesManager(CookiesManager cookiesManager) {
        this.cookiesManager = cookiesManager;
        return this;
    }

    public EasyConfig setServer(String server) {
        this.server = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public EasyConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyConfig setRetryTime(long retryTime) {
        this.retryTime = retryTime;
        return this;
    }

    /**
     * Replaces any earlier published config, so the last with(...).into() wins.
     */
    public void into() {
        instance = this;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getServer() {
        return server;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public IRequestInterceptor getInterceptor() {
        return interceptor;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryTime() {
        return retryTime;
    }
}
