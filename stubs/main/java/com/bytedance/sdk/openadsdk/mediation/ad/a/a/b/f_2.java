/*
 * Stand-in for the ad SDK's wrapper that carries a MediationExpressRenderListener over a bridge.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.a.a.b;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

public class f_2 {
    public final MediationExpressRenderListener listener;

    public f_2(MediationExpressRenderListener listener) {
        this.listener = listener;
    }
}
