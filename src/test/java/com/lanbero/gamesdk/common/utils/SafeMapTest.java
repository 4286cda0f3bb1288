/*
 * Checks SafeMap.transformTo, which reads a map entry converted to the type of the given default.
 */
package com.lanbero.gamesdk.common.utils;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SafeMapTest {
    @Test
    public void readsTheValueAsTheDefaultsTypeOrGivesTheDefault() {
        Map<String, Object> map = new HashMap<>();
        map.put("flag", "true");
        map.put("num", "12");
        map.put("text", 5);
        map.put("bad", "x");
        assertEquals(true, SafeMap.transformTo(map, "flag", false));
        assertEquals(Integer.valueOf(12), SafeMap.transformTo(map, "num", 0));
        assertEquals("5", SafeMap.transformTo(map, "text", ""));
        // A value that cannot convert, a missing key or a null map all yield the default; with a
        // null default the result is null.
        assertEquals(Integer.valueOf(-1), SafeMap.transformTo(map, "bad", -1));
        assertEquals("d", SafeMap.transformTo(map, "missing", "d"));
        assertEquals("d", SafeMap.transformTo(null, "flag", "d"));
        assertNull(SafeMap.transformTo(map, "missing", null));
    }
}
