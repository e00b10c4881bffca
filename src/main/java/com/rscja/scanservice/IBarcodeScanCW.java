/*
 * Both ends of a seven-call Binder contract with the CW scan service. The Proxy writes the
 * interface token and any int arguments into a Parcel and transacts; the Stub checks the token,
 * reads the arguments in the same order, runs its local method and replies with either the
 * exception header alone or the header followed by one int. Callers get an instance from
 * Stub.asInterface on a service binder. The descriptor string and the transaction numbers must
 * match the remote side exactly: any change breaks every call.
 */
package com.rscja.scanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the scan service on devices with the CW engine: the calls of
 * IBarcodeScanZebra that the CW input makes, under this interface's own descriptor.
 */
public interface IBarcodeScanCW
        extends IInterface {
    public abstract boolean open()
            throws RemoteException;

    public abstract boolean close()
            throws RemoteException;

    public abstract boolean startScan()
            throws RemoteException;

    public abstract void stopScan()
            throws RemoteException;

    public abstract void setScanCallback(IScanCallbackListener listener)
            throws RemoteException;

    /**
     * On the wire: paramId, then value, as two ints. The reply is one int, read as a boolean.
     */
    public abstract boolean setParameter(int paramId, int value)
            throws RemoteException;

    /**
     * Returns the service's int reply unchanged, not as a boolean.
     */
    public abstract int getNumParameter(int paramId)
            throws RemoteException;

    /**
     * Server-side base class: onTransact() unpacks each incoming call into one of the methods.
     */
    public static abstract class Stub
            extends Binder
            implements IBarcodeScanCW {
        // The wire contract with the remote side, numbered as in IBarcodeScanZebra.
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_startScan = 3;
        static final int TRANSACTION_stopScan = 4;
        static final int TRANSACTION_setScanCallback = 5;
        static final int TRANSACTION_setParameter = 6;
        static final int TRANSACTION_getNumParameter = 7;
        private static final String DESCRIPTOR = "com.rscja.scanservice.IBarcodeScanCW";

        /**
         * attachInterface lets queryLocalInterface find this object, so callers in the same
         * process get the Stub itself and skip parcelling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub in the same process, a Proxy over the binder otherwise, null for null.
         */
        public static IBarcodeScanCW asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IBarcodeScanCW)
                return (IBarcodeScanCW) localInterface;
            return new Proxy(binder);
        }

        /**
         * The Stub is its own binder.
         */
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes outside 1 to 7 do not belong to this interface. INTERFACE_TRANSACTION is
            // answered with the descriptor, and every other code goes to Binder's default
            // handling.
            if (code < TRANSACTION_open || code > TRANSACTION_getNumParameter) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException when the parcel's interface token is not this descriptor.
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
                // stopScan and setScanCallback return void, so they reply with only the
                // no-exception header and return early.
                case TRANSACTION_stopScan:
                    stopScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setScanCallback:
                    setScanCallback(IScanCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_open:
                    result = open() ? 1 : 0;
                    break;
                case TRANSACTION_close:
                    result = close() ? 1 : 0;
                    break;
                case TRANSACTION_startScan:
                    result = startScan() ? 1 : 0;
                    break;
                case TRANSACTION_setParameter:
                    // paramId first, then value, as the Proxy writes them.
                    result = setParameter(data.readInt(), data.readInt()) ? 1 : 0;
                    break;
                // Only TRANSACTION_getNumParameter can reach this branch: the range check leaves
                // codes 1 to 7, and each of the others has its own case.
                default:
                    result = getNumParameter(data.readInt());
            }
            // Booleans travel as ints: 1 or 0.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        /**
         * Client half, used when the service lives in another process; mRemote is the binder that
         * was given to asInterface.
         */
        private static class Proxy
                implements IBarcodeScanCW {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends one call with its int arguments and returns the int of the reply, 0 for a
             * call that answers nothing. An exception recorded by the remote side is rethrown.
             */
            private int call(int code, int... args)
                    throws RemoteException {
                // Both parcels come from the pool and go back in the finally block, on success or
                // failure.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (int arg : args)
                        data.writeInt(arg);
                    // Flags 0 make this a blocking two-way call: transact returns only after the
                    // remote onTransact has filled the reply.
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // Void calls leave nothing after the exception header, so they yield 0. For
                    // example, stopScan gets 0 and ignores it, while open reads the 1 or 0 the
                    // Stub wrote.
                    return reply.dataAvail() > 0 ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean open()
                    throws RemoteException {
                return call(TRANSACTION_open) != 0;
            }

            public boolean close()
                    throws RemoteException {
                return call(TRANSACTION_close) != 0;
            }

            public boolean startScan()
                    throws RemoteException {
                return call(TRANSACTION_startScan) != 0;
            }

            public void stopScan()
                    throws RemoteException {
                call(TRANSACTION_stopScan);
            }

            public boolean setParameter(int paramId, int value)
                    throws RemoteException {
                // For example, setParameter(5, 1) writes the token, then 5 and 1, and returns true
                // when the reply int is non-zero.
                return call(TRANSACTION_setParameter, paramId, value) != 0;
            }

            public int getNumParameter(int paramId)
                    throws RemoteException {
                return call(TRANSACTION_getNumParameter, paramId);
            }

            /**
             * Written by hand because its argument is a binder, which call() cannot send.
             */
            public void setScanCallback(IScanCallbackListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setScanCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
