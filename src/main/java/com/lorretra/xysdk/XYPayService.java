/*
 * Binder interface for a cross-process payment call, laid out like generated AIDL code. Callers
 * get an implementation through Stub.asInterface. In the same process that is the Stub subclass
 * itself; otherwise it is a Proxy that writes the arguments into a Parcel and calls transact. On
 * the receiving side, Stub.onTransact reads the Parcel back and dispatches to the abstract
 * methods, so Proxy's write order and onTransact's read order must always change together. Both
 * sides check the same interface descriptor string on every call.
 */
package com.lorretra.xysdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XYPayService extends IInterface {
    /**
     * Arguments travel in exactly this order; a null paymentInfo is sent as a 0 flag and arrives
     * on the other side as null.
     */
    void wxPay(String action, PaymentInfo paymentInfo, String username, String appid, String channel, String hostChannel, int clientVersion, String couponId) throws RemoteException;

    public static abstract class Stub extends Binder implements XYPayService {

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on it returns
            // this, which lets asInterface skip the Proxy within one process.
            this.attachInterface(this, "com.lorretra.xysdk.IXYPayService");
        }

        public static XYPayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface(
                    "com.lorretra.xysdk.IXYPayService");
            if (localInterface != null && localInterface instanceof XYPayService) {
                return (XYPayService) localInterface;
            }

            // The binder is remote, so every call goes through Proxy and is marshalled.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers descriptor queries so a client can verify which interface it holds.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lorretra.xysdk.IXYPayService");
                    return true;
                case 1:
                    // Rejects the call if the caller's interface token differs from the
                    // descriptor.
                    data.enforceInterface("com.lorretra.xysdk.IXYPayService");
                    test(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.lorretra.xysdk.IXYPayService");
                    // Reads follow the order that Proxy.wxPay writes: action, a presence flag, a
                    // PaymentInfo only when the flag is non-zero, four strings, the int client
                    // version, then couponId. For example, a flag of 0 skips PaymentInfo, and the
                    // next read is username.
                    wxPay(data.readString(), data.readInt() == 0 ? null : PaymentInfo.CREATOR.createFromParcel(data),
                            data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readInt(), data.readString());
                    // Marks success in the reply, so Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;

                default:
            }

            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Declared only on Stub, so it is reachable through transaction code 1 but not through the
         * XYPayService type.
         */
        public abstract void test(String arg) throws RemoteException;

        private static class Proxy implements XYPayService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.lorretra.xysdk.IXYPayService";
            }

            public void test(String action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorretra.xysdk.IXYPayService");
                    _data.writeString(action);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void wxPay(String action, PaymentInfo paymentInfo, String username, String appid, String channel, String hostChannel, int clientVersion, String couponId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lorretra.xysdk.IXYPayService");
                    _data.writeString(action);
                    // The int flag tells onTransact whether a PaymentInfo follows.
                    if (paymentInfo != null) {
                        _data.writeInt(1);
                        paymentInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(username);
                    _data.writeString(appid);
                    _data.writeString(channel);
                    _data.writeString(hostChannel);
                    _data.writeInt(clientVersion);
                    _data.writeString(couponId);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
