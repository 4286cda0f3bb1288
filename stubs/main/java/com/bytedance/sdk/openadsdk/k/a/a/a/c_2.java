/*
 * Stand-in for the ad SDK's wrapper that carries a TTNativeAd.ExpressRenderListener over a bridge.
 */
package com.bytedance.sdk.openadsdk.k.a.a.a;

import com.bytedance.sdk.openadsdk.TTNativeAd;

public class c_2 {
    public final TTNativeAd.ExpressRenderListener listener;

    public c_2(TTNativeAd.ExpressRenderListener listener) {
        this.listener = listener;
    }
}
