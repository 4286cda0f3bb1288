/*
 * Singleton that returns the platform host. The system property is read on every call, so a
 * property set later still takes effect.
 */
package com.lanbero.gamesdk.common.request;

/**
 * The platform server's host. The JVM property sdk.server overrides it.
 */
public class RequestServerManager {
    private static final String PLATFORM_SERVER = "https://sdk.example";
    private static final RequestServerManager instance = new RequestServerManager();

    public static RequestServerManager getInstance() {
        return instance;
    }

    public String getPlatformServer() {
        return System.getProperty("sdk.server", PLATFORM_SERVER);
    }
}
