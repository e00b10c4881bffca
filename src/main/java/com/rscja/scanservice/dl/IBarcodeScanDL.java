/*
 * Both ends of a twelve-call Binder contract with the DL scan service. The Proxy writes the
 * interface token and any string arguments, transacts, and decodes the reply as a boolean int, a
 * typed list or nothing. The Stub checks the token, reads the arguments in the same order,
 * dispatches to the local method and writes the matching reply. Lists cross the wire through the
 * CREATOR of CodeEnableInfo or AttrHelpInfo, so the field order of those classes is part of the
 * contract. Scan results never come back in these replies; they arrive through the
 * IScanCallbackListener registered with setScanCallback.
 */
package com.rscja.scanservice.dl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.rscja.scanservice.IScanCallbackListener;

import java.util.List;

/**
 * Binder interface to the scan service on devices with the DL (Newland) engine: power, scanning,
 * the decoder lists in three groups (1D, 2D, other) and each decoder's attributes.
 */
public interface IBarcodeScanDL
        extends IInterface {
    public abstract boolean open()
            throws RemoteException;

    public abstract boolean close()
            throws RemoteException;

    public abstract boolean scanEnable()
            throws RemoteException;

    public abstract boolean scanDisable()
            throws RemoteException;

    public abstract boolean startScan()
            throws RemoteException;

    public abstract void stopScan()
            throws RemoteException;

    public abstract void setScanCallback(IScanCallbackListener listener)
            throws RemoteException;

    /**
     * Each list call returns a new list built from the reply. If the service sends a null list,
     * the caller receives null.
     */
    public abstract List<CodeEnableInfo> get1DCodeEnableList()
            throws RemoteException;

    public abstract List<CodeEnableInfo> get2DCodeEnableList()
            throws RemoteException;

    public abstract List<CodeEnableInfo> getOtherCodeEnableList()
            throws RemoteException;

    /**
     * The attributes of one decoder; the first is its enable switch.
     */
    public abstract List<AttrHelpInfo> getAttrHelpsBeans(String codeName)
            throws RemoteException;

    /**
     * Sets one attribute of one decoder.
     */
    public abstract boolean ScanSet(String codeName, String attrName, String value)
            throws RemoteException;

    /**
     * Server-side base class: onTransact() unpacks each incoming call into one of the methods.
     */
    public static abstract class Stub
            extends Binder
            implements IBarcodeScanDL {
        // The wire contract with the remote side.
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_scanEnable = 3;
        static final int TRANSACTION_scanDisable = 4;
        static final int TRANSACTION_startScan = 5;
        static final int TRANSACTION_stopScan = 6;
        static final int TRANSACTION_setScanCallback = 7;
        static final int TRANSACTION_get1DCodeEnableList = 8;
        static final int TRANSACTION_get2DCodeEnableList = 9;
        static final int TRANSACTION_getOtherCodeEnableList = 10;
        static final int TRANSACTION_getAttrHelpsBeans = 11;
        static final int TRANSACTION_ScanSet = 12;
        private static final String DESCRIPTOR = "com.rscja.scanservice.dl.IBarcodeScanDL";

        /**
         * Registers this object under the descriptor, so same-process callers get it back from
         * asInterface without parcelling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub in the same process, a Proxy over the binder otherwise, null for null.
         */
        public static IBarcodeScanDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IBarcodeScanDL)
                return (IBarcodeScanDL) localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes outside 1 to 12 do not belong to this interface. INTERFACE_TRANSACTION is
            // answered with the descriptor, and every other code goes to Binder's default
            // handling.
            if (code < TRANSACTION_open || code > TRANSACTION_ScanSet) {
                if (code != INTERFACE_TRANSACTION)
                    return super.onTransact(code, data, reply, flags);
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException when the interface token does not match this descriptor.
            data.enforceInterface(DESCRIPTOR);
            boolean result;
            switch (code) {
                // The void calls reply with the exception header alone and return before the
                // shared boolean reply.
                case TRANSACTION_stopScan:
                    stopScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setScanCallback:
                    setScanCallback(IScanCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // The three list calls share one branch, and the nested conditional picks the
                // getter by code: for example, code 9 calls get2DCodeEnableList.
                case TRANSACTION_get1DCodeEnableList:
                case TRANSACTION_get2DCodeEnableList:
                case TRANSACTION_getOtherCodeEnableList:
                    List<CodeEnableInfo> codes = code == TRANSACTION_get1DCodeEnableList ? get1DCodeEnableList()
                            : code == TRANSACTION_get2DCodeEnableList ? get2DCodeEnableList() : getOtherCodeEnableList();
                    reply.writeNoException();
                    // writeTypedList writes a count and then each element through its
                    // writeToParcel; a null list is written as count -1.
                    reply.writeTypedList(codes);
                    return true;
                case TRANSACTION_getAttrHelpsBeans:
                    // The code name is the only argument.
                    List<AttrHelpInfo> attrs = getAttrHelpsBeans(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(attrs);
                    return true;
                case TRANSACTION_open:
                    result = open();
                    break;
                case TRANSACTION_close:
                    result = close();
                    break;
                case TRANSACTION_scanEnable:
                    result = scanEnable();
                    break;
                case TRANSACTION_scanDisable:
                    result = scanDisable();
                    break;
                case TRANSACTION_startScan:
                    result = startScan();
                    break;
                // Only TRANSACTION_ScanSet (12) can reach this branch: the range check leaves
                // codes 1 to 12, and every other code has its own case.
                default:
                    // Code name, attribute name, value, as the Proxy writes them.
                    result = ScanSet(data.readString(), data.readString(), data.readString());
            }
            // Booleans travel as ints: 1 or 0.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * Client half, used when the service lives in another process; mRemote is the binder that
         * was given to asInterface.
         */
        private static class Proxy
                implements IBarcodeScanDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends one call with its string arguments and returns the reply, which the caller
             * reads and recycles. An exception recorded by the remote side is rethrown.
             */
            private Parcel call(int code, String... args)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args)
                        data.writeString(arg);
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // The reply is not recycled in finally because the caller still has to read
                    // from it.
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads the single int the Stub wrote and treats any non-zero value as true. finally
             * returns the reply to the pool even if the read throws.
             */
            private boolean callBoolean(int code, String... args)
                    throws RemoteException {
                Parcel reply = call(code, args);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * createTypedArrayList reads the count and builds each element with creator: a count
             * of 3 calls createFromParcel three times, and a count of -1 gives null.
             */
            private <T extends Parcelable> List<T> callList(int code, Parcelable.Creator<T> creator, String... args)
                    throws RemoteException {
                Parcel reply = call(code, args);
                try {
                    return reply.createTypedArrayList(creator);
                } finally {
                    reply.recycle();
                }
            }

            public boolean open()
                    throws RemoteException {
                return callBoolean(TRANSACTION_open);
            }

            public boolean close()
                    throws RemoteException {
                return callBoolean(TRANSACTION_close);
            }

            public boolean scanEnable()
                    throws RemoteException {
                return callBoolean(TRANSACTION_scanEnable);
            }

            public boolean scanDisable()
                    throws RemoteException {
                return callBoolean(TRANSACTION_scanDisable);
            }

            public boolean startScan()
                    throws RemoteException {
                return callBoolean(TRANSACTION_startScan);
            }

            public void stopScan()
                    throws RemoteException {
                // stopScan has no result, so the reply is only checked for an exception and then
                // recycled.
                call(TRANSACTION_stopScan).recycle();
            }

            public List<CodeEnableInfo> get1DCodeEnableList()
                    throws RemoteException {
                return callList(TRANSACTION_get1DCodeEnableList, CodeEnableInfo.CREATOR);
            }

            public List<CodeEnableInfo> get2DCodeEnableList()
                    throws RemoteException {
                return callList(TRANSACTION_get2DCodeEnableList, CodeEnableInfo.CREATOR);
            }

            public List<CodeEnableInfo> getOtherCodeEnableList()
                    throws RemoteException {
                return callList(TRANSACTION_getOtherCodeEnableList, CodeEnableInfo.CREATOR);
            }

            public List<AttrHelpInfo> getAttrHelpsBeans(String codeName)
                    throws RemoteException {
                // The code name is the single string argument, matching the Stub's one readString.
                return callList(TRANSACTION_getAttrHelpsBeans, AttrHelpInfo.CREATOR, codeName);
            }

            public boolean ScanSet(String codeName, String attrName, String value)
                    throws RemoteException {
                // Writes the token and then codeName, attrName and value in the order the Stub
                // reads them. Returns true when the reply int is non-zero.
                return callBoolean(TRANSACTION_ScanSet, codeName, attrName, value);
            }

            public void setScanCallback(IScanCallbackListener listener)
                    throws RemoteException {
                // Written by hand because its argument is a binder, which the string-only call()
                // cannot send.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setScanCallback, data, reply, 0);
                    // Rethrows any exception the service recorded while registering the listener;
                    // there is no result to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
