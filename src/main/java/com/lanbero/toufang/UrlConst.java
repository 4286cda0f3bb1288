/*
 * Holds the attribution server's base hosts and endpoint paths as constants; a request URL is one
 * host joined to one path, e.g. SAPI_PROD followed by SAPI_ACTIVE.
 */
package com.lanbero.toufang;

/**
 * The attribution server's hosts (test and production) and paths. The JVM property sdk.server,
 * when set, replaces both hosts. The hosts are read once, when the class loads.
 */
public class UrlConst {
    public static final String SAPI_TEST = System.getProperty("sdk.server", "https://sapi-test.example");
    public static final String SAPI_PROD = System.getProperty("sdk.server", "https://sapi.example");

    /**
     * Each path starts with "/" and the default hosts end without one, so joining them by plain
     * concatenation gives a single separator.
     */
    public static final String SAPI_ACTIVE = "/toufang/active";
    public static final String SAPI_REGISTER = "/toufang/register";
    /**
     * The callback paths extend their base paths, so a prefix test on "/toufang/addiction" matches
     * both the report and its callback.
     */
    public static final String SAPI_REGISTER_CALLBACK = "/toufang/register/callback";
    public static final String SAPI_PAY_CHUNK = "/toufang/pay/chunk";
    public static final String SAPI_ADDICTION = "/toufang/addiction";
    public static final String SAPI_ADDICTION_CALLBACK = "/toufang/addiction/callback";
}
