/*
 * Reads one entry of a loosely typed map as the type of a given default. A value already of the
 * default's class comes back as it is. Anything else is turned into text and parsed for String,
 * Boolean, Integer, Long or Double defaults. Any other mismatch, or a failed parse, yields the
 * default.
 */
package com.lanbero.gamesdk.common.utils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Typed reads of an action's extra map.
 */
public class SafeMap {
    /**
     * The value under key as the default's type, or the default when the map or the value is
     * missing or cannot be read as that type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<?, ?> map, String key, T defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) return defaultValue;
        // A null default gives no type to aim for, so the raw value is handed back unconverted.
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            try {
                return (T) value;
            } catch (ClassCastException e) {
                return defaultValue;
            }
        }
        // A mismatched value, number or text alike, is converted from its String.valueOf form.
        String text = String.valueOf(value);
        try {
            if (defaultValue instanceof String) return (T) text;
            if (defaultValue instanceof Boolean) {
                // Only true/false in any case, and 1/0, count as flags; any other text such as
                // "yes" falls back to the default.
                if ("true".equalsIgnoreCase(text) || "1".equals(text)) return (T) Boolean.TRUE;
                if ("false".equalsIgnoreCase(text) || "0".equals(text)) return (T) Boolean.FALSE;
                return defaultValue;
            }
            // Going through BigDecimal lets decimal and exponent text read as an int with the
            // fraction dropped: "12.7" gives 12 and "1e3" gives 1000.
            if (defaultValue instanceof Integer) return (T) Integer.valueOf(new BigDecimal(text).intValue());
            if (defaultValue instanceof Long) return (T) Long.valueOf(new BigDecimal(text).longValue());
            if (defaultValue instanceof Double) return (T) Double.valueOf(text);
        } catch (NumberFormatException ignored) {
        }
        return defaultValue;
    }
}
