/*
 * An ordered map of field names to values, kept as objects so that a File can become a multipart
 * part. put replaces a same-named value, so the last write wins.
 */
package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's form fields.
 */
public class HttpParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
