/*
 * Defines a Binder IPC service where a caller registers a platform ID together with an
 * ISSOListener callback, and can later disconnect. It follows the same proxy and stub pattern as
 * ISSOListener. The listener is sent as a binder reference, and the receiving stub turns it back
 * into an ISSOListener, so the service can call the registering process. The stub does not
 * implement asBinder, so each concrete subclass must supply it.
 */
package com.zaltatro.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISSOService extends IInterface {
    void disconnect() throws RemoteException;

    void register(String str, ISSOListener iSSOListener) throws RemoteException;

    public static abstract class ISSOServiceStub extends Binder implements ISSOService {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.ISSOService";
        /**
         * register is code 1 and disconnect is code 2, even though disconnect is declared first.
         * The peer must use the same numbers.
         */
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_register = 1;

        private static class ISSOServiceProxy implements ISSOService {
            private IBinder mRemote;

            ISSOServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the platform ID and then the listener's binder, in the order onTransact reads
             * them.
             */
            public void register(String platformID, ISSOListener listener) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISSOServiceStub.DESCRIPTOR);
                    _data.writeString(platformID);
                    if (listener != null) {
                        iBinder = listener.asBinder();
                    }
                    // A null listener is written as a null binder. On the receiving side
                    // asInterface turns that into null, so the service sees no listener.
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(ISSOServiceStub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ISSOServiceStub.DESCRIPTOR);
                    // Sends only the token.
                    this.mRemote.transact(ISSOServiceStub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * A binder that reports a local ISSOService for the descriptor is used directly. Any other
         * binder is wrapped in a proxy that makes calls over IPC.
         */
        public static ISSOService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISSOService)) {
                return new ISSOServiceProxy(obj);
            }
            return (ISSOService) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is wrapped by ISSOListenerStub.asInterface. When the
                    // caller is in another process, the service's calls to it therefore go back
                    // through a proxy.
                    register(data.readString(), ISSOListener.ISSOListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query with no token check. Binder handles any other unknown
                // code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
