/*
 * Checks the IOpenId binder stub under Robolectric. A proxy over a plain Binder must write the
 * interface token and its three string arguments in order, then return the string the remote wrote
 * back. asInterface must give null for a null binder, and must give the object itself when a local
 * interface is attached under the same token.
 */
package com.alipay.sdk.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class IOpenIdTest {
    private static final String TOKEN = "com.heytap.openid.IOpenID";

    /** The remote side: checks the token, reads the three strings in order, answers with an id. */
    private static class Remote extends Binder {
        final List<Object> got = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // The call fails if the token written first does not match, so a wrong or missing
            // token breaks the test.
            data.enforceInterface(TOKEN);
            got.add(code);
            got.add(data.readString());
            got.add(data.readString());
            got.add(data.readString());
            // writeNoException comes before the result because the proxy reads the exception
            // header before the string.
            reply.writeNoException();
            reply.writeString("open-id-1");
            return true;
        }
    }

    @Test
    public void theProxySendsTheTokenThenTheArgumentsInOrderAndALocalObjectIsUsedItself() throws Exception {
        assertNull(IOpenId.OpenIdStub.asInterface(null));
        Remote remote = new Remote();
        IOpenId proxy = IOpenId.OpenIdStub.asInterface(remote);
        String id = ((IOpenId.OpenIdStub.OpenIdProxy) proxy).fetchOpenId("pkg", "com.selbeza.klddx", "OUID");
        assertEquals("open-id-1", id);
        // The transaction code must be 1, the first call code, and the arguments must arrive in
        // call order.
        assertEquals(List.of(1, "pkg", "com.selbeza.klddx", "OUID"), remote.got);

        IOpenId.OpenIdStub local = new IOpenId.OpenIdStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        // attachInterface registers local under the token, so asInterface finds it as a local
        // interface and returns it instead of a proxy.
        local.attachInterface(local, TOKEN);
        assertSame(local, IOpenId.OpenIdStub.asInterface(local));
    }
}
