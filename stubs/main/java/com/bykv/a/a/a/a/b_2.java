/*
 * Stand-in for the ad SDK's builder of a bridge's value set: b(capacity) starts one, g puts an
 * object, e an int, k builds it.
 */
package com.bykv.a.a.a.a;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

public class b_2 {
    private final SparseArray<Object> values;

    private b_2(int capacity) {
        values = new SparseArray<>(capacity);
    }

    public static b_2 b(int capacity) {
        return new b_2(capacity);
    }

    public b_2 g(int key, Object value) {
        values.put(key, value);
        return this;
    }

    public b_2 e(int key, int value) {
        values.put(key, value);
        return this;
    }

    public ValueSet k() {
        return new ValueSet(values);
    }
}
