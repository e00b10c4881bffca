/*
 * Both ends of a single-call Binder contract that carries each scan result from the scan service
 * into the app. The Proxy flattens the scan code, length, raw bytes and result map into a Parcel,
 * and the Stub reads them back in the same order before calling onScanComplete. The descriptor
 * string and transaction number 1 must match the remote side.
 */
package com.rscja.scanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface through which the scan service hands back each decode. The app implements the
 * Stub; the service calls it through the Proxy that asInterface() gives for a remote binder.
 */
public interface IScanCallbackListener
        extends IInterface {
    /**
     * scanResultMap may carry "ResultCode", "DecodeTime", "BarcodeCode" (Integer) and
     * "BarcodeByteData" (byte[]).
     */
    public abstract void onScanComplete(int retScanCode, int retLen, byte[] barBytes, Map scanResultMap)
            throws RemoteException;

    /**
     * For calls from another process, onTransact, and with it onScanComplete, runs on a Binder
     * pool thread, not the main thread.
     */
    public static abstract class Stub
            extends Binder
            implements IScanCallbackListener {
        static final int TRANSACTION_onScanComplete = 1;
        private static final String DESCRIPTOR = "com.rscja.scanservice.IScanCallbackListener";

        /**
         * Registers this object under the descriptor, so asInterface in the same process returns
         * it directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub in the same process, a Proxy over the binder otherwise, null for null.
         */
        public static IScanCallbackListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IScanCallbackListener)
                return (IScanCallbackListener) localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's query for this interface's descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onScanComplete:
                    // Throws SecurityException when the token does not match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy writes: code, length, bytes, map.
                    int retScanCode = data.readInt();
                    int retLen = data.readInt();
                    // createByteArray returns null when a null array was written, so barBytes may
                    // be null.
                    byte[] barBytes = data.createByteArray();
                    // The class loader rebuilds any Parcelable values in the map. Integer and
                    // byte[] values need no loader. A null map written by writeMap arrives as
                    // null.
                    Map scanResultMap = data.readHashMap(getClass().getClassLoader());
                    onScanComplete(retScanCode, retLen, barBytes, scanResultMap);
                    reply.writeNoException();
                    return true;
                // Other codes go to Binder's default handling, which returns false for codes it
                // does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Wraps a remote binder so that a call to onScanComplete becomes a transaction to the
         * app's Stub.
         */
        private static class Proxy
                implements IScanCallbackListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onScanComplete(int retScanCode, int retLen, byte[] barBytes, Map scanResultMap)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This write order must match the reads in onTransact: swapping two writes
                    // shifts every later read.
                    data.writeInt(retScanCode);
                    data.writeInt(retLen);
                    data.writeByteArray(barBytes);
                    data.writeMap(scanResultMap);
                    // Flags 0 make the call blocking, so the sender waits until the app's
                    // onScanComplete returns. Any exception recorded in the reply is rethrown by
                    // readException.
                    this.mRemote.transact(TRANSACTION_onScanComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
