/*
 * Registers an express-render listener through a Bridge. The listener is wrapped in one of two
 * adapters, chosen by whether it is a MediationExpressRenderListener, and sent with a matching 1
 * or 0 under call code 140111.
 */
package com.bytedance.sdk.openadsdk.mediation.a.a;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

public class k_2 extends com.bytedance.sdk.openadsdk.c.a.a.i {
  private Bridge bridge;

  public k_2(Bridge bridge) {
    super(bridge);
    this.bridge = bridge;
  }

  @Override
  public void setExpressRenderListener(TTNativeAd.ExpressRenderListener listener) {
    com.bykv.a.a.a.a.b_2 values = com.bykv.a.a.a.a.b_2.b(1);
    if (listener instanceof MediationExpressRenderListener) {
      values.g(0, new com.bytedance.sdk.openadsdk.mediation.ad.a.a.b.f_2((MediationExpressRenderListener) listener));
      values.e(1, 1);
    } else {
      values.g(0, new com.bytedance.sdk.openadsdk.k.a.a.a.c_2(listener));
      values.e(1, 0);
    }

    // With no bridge, registration does nothing and no error is raised.
    if (bridge != null) {
      bridge.call(140111, values.k(), Void.class);
    }
  }
}
