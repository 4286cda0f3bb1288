/*
 * Stand-in for the ad SDK's native ad: only the express render listener type that k_2 takes.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
    interface ExpressRenderListener {
    }
}
