/*
 * Stand-in for the ad SDK's bridge: one call with a code and a set of values.
 */
package com.bykv.vk.openvk.api.proto;

public interface Bridge {
    <T> T call(int code, ValueSet values, Class<T> type);
}
