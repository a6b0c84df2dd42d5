/*
 * Defines a Binder IPC callback that delivers a string message or an int status. ISSOListenerProxy
 * is the sending side: it writes the interface token and the argument into a Parcel, calls
 * transact on the remote binder, and rethrows any exception the receiver reported.
 * ISSOListenerStub is the receiving side: onTransact checks the token and passes the call to the
 * matching method by its code. asInterface returns the local object when one is registered under
 * the descriptor, and a proxy otherwise.
 */
package com.zaltatro.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSOListener extends IInterface {
    void notifyMessage(String msg) throws RemoteException;

    void notifyStatus(int status) throws RemoteException;

    public static abstract class ISSOListenerStub extends Binder implements ISSOListener {
        /**
         * Written first in every call. enforceInterface rejects a parcel whose token differs, so
         * both processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.ISSOListener";
        /**
         * These codes must match on both ends. Renumbering them would send calls from an older
         * peer to the wrong method.
         */
        static final int TRANSACTION_notifyMessage = 1;
        static final int TRANSACTION_notifyStatus = 2;

        private static class ISSOListenerProxy implements ISSOListener {
            private IBinder mRemote;

            ISSOListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void notifyStatus(int status) throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISSOListenerStub.DESCRIPTOR);
                    _data.writeInt(status);
                    // Flag 0 makes the call synchronous, so it blocks until the remote onTransact
                    // returns.
                    this.mRemote.transact(ISSOListenerStub.TRANSACTION_notifyStatus, _data, _reply, 0);
                    // Rethrows an exception the receiver wrote into the reply. It does nothing
                    // after writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyMessage(String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISSOListenerStub.DESCRIPTOR);
                    _data.writeString(msg);
                    this.mRemote.transact(ISSOListenerStub.TRANSACTION_notifyMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface in the same process
         * returns it and asInterface skips the proxy.
         */
        public ISSOListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local ISSOListener is cast and used directly, and any other
         * binder is wrapped in a new proxy.
         */
        public static ISSOListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISSOListener)) {
                return new ISSOListenerProxy(obj);
            }
            return (ISSOListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the order the proxy wrote them. INTERFACE_TRANSACTION
         * returns the descriptor without a token check, and Binder handles any other code.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_notifyMessage:
                    data.enforceInterface(DESCRIPTOR);
                    notifyMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyStatus:
                    data.enforceInterface(DESCRIPTOR);
                    notifyStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
