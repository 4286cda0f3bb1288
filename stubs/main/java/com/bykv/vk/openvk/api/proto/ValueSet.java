/*
 * Stand-in for the ad SDK's set of values handed over a bridge, keyed by number.
 */
package com.bykv.vk.openvk.api.proto;

import android.util.SparseArray;

public class ValueSet {
    public final SparseArray<Object> values;

    public ValueSet(SparseArray<Object> values) {
        this.values = values;
    }
}
