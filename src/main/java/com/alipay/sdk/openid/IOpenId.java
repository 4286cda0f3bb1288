/*
 * Client side of a binder interface: asInterface returns a local IOpenId when one is registered
 * in-process under the descriptor, otherwise a proxy whose fetchOpenId sends three strings as
 * transaction 1 and reads back one string.
 */
package com.alipay.sdk.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {

    abstract class OpenIdStub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            // Non-null only when the binder lives in this process.
            IInterface iInterface = b.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iInterface == null || !(iInterface instanceof IOpenId)) {
                return new OpenIdProxy(b);
            }
            return (IOpenId) iInterface;
        }

        public static class OpenIdProxy implements IOpenId {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String fetchOpenId(String str, String appPackageName, String idType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The service expects this token first, then the three strings in this order.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(str);
                    data.writeString(appPackageName);
                    data.writeString(idType);
                    // Flag 0 makes the call wait for the reply.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
