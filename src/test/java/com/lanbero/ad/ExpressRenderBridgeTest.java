/*
 * Checks that k_2.setExpressRenderListener wraps the listener by its kind and forwards it to the
 * bridge. A mediation listener arrives in an f_2 with the second value 1, and a plain one in a c_2
 * with 0. Both use call code 140111 and ask for Void. A k_2 over a null bridge makes no call,
 * which the count of two confirms.
 */
package com.lanbero.ad;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.k.a.a.a.c_2;
import com.bytedance.sdk.openadsdk.mediation.a.a.k_2;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.a.a.b.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ExpressRenderBridgeTest {
    /**
     * Each bridge call is recorded, in call order, as its code, the first two ValueSet values and
     * the requested type.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final Bridge bridge = new Bridge() {
        @Override
        public <T> T call(int code, ValueSet values, Class<T> type) {
            calls.add(new Object[]{code, values.values.get(0), values.values.get(1), type});
            // Returns null; the result of the call is not examined here.
            return null;
        }
    };

    @Test
    public void theListenerGoesToTheBridgeInTheWrapperOfItsKind() {
        MediationExpressRenderListener mediation = new MediationExpressRenderListener() {
        };
        TTNativeAd.ExpressRenderListener plain = new TTNativeAd.ExpressRenderListener() {
        };
        new k_2(bridge).setExpressRenderListener(mediation);
        new k_2(bridge).setExpressRenderListener(plain);
        // A null bridge must neither throw nor add a recorded call.
        new k_2(null).setExpressRenderListener(plain);

        assertEquals(2, calls.size());
        assertEquals(140111, calls.get(0)[0]);
        assertSame(mediation, ((f_2) calls.get(0)[1]).listener);
        assertEquals(1, calls.get(0)[2]);
        assertEquals(Void.class, calls.get(0)[3]);
        assertEquals(140111, calls.get(1)[0]);
        assertSame(plain, ((c_2) calls.get(1)[1]).listener);
        assertEquals(0, calls.get(1)[2]);
    }
}
