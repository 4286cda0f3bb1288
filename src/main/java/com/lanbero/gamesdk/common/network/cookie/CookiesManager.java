/*
 * An in-memory OkHttp cookie jar keyed by host name. saveFromResponse merges new cookies into the
 * host's list, replacing same-named ones, and loadForRequest returns the host's cookies that are
 * unexpired and match the url. Both methods are synchronized because OkHttp calls them from its
 * own threads.
 */
package com.lanbero.gamesdk.common.network.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies servers set, per host, for the life of the process.
 */
public class CookiesManager implements CookieJar {
    private final Map<String, List<Cookie>> store = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        // Keeps each old cookie that no new cookie shares a name with. For example, old a and b
        // plus new b and c give a, the new b, and c.
        for (Cookie old : store.getOrDefault(url.host(), new ArrayList<>())) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                if (cookie.name().equals(old.name())) replaced = true;
            }
            if (!replaced) kept.add(old);
        }
        kept.addAll(cookies);
        store.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Expired cookies are skipped here but stay stored until a same-named cookie replaces
        // them.
        for (Cookie cookie : store.getOrDefault(url.host(), new ArrayList<>())) {
            if (cookie.expiresAt() > now && cookie.matches(url)) result.add(cookie);
        }
        return result;
    }
}
