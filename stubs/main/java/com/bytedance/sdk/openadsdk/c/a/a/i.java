/*
 * Stand-in for the ad SDK's native ad over a bridge, the class k_2 extends.
 */
package com.bytedance.sdk.openadsdk.c.a.a;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTNativeAd;

public class i {
    public i(Bridge bridge) {
    }

    public void setExpressRenderListener(TTNativeAd.ExpressRenderListener listener) {
    }
}
