/*
 * Defines the Binder contract for a scanning service and both ends of its transport. A client
 * turns a service IBinder into this interface with Stub.asInterface and gets either the
 * same-process object or a Proxy. Each Proxy method writes the interface token and its arguments
 * into a Parcel, sends them under a fixed transaction code, then reads the reply. On the service
 * side, Stub.onTransact matches the code, checks the token, reads the arguments in the same order,
 * calls the subclass's implementation and writes the result back. If the remote side does not
 * handle a code, Proxy methods call a process-wide default implementation instead, and Default is
 * one that does nothing.
 */
package com.rscja.scanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBarcodeScanCoAsia extends IInterface {
    /**
     * Over Binder the boolean result travels as an int, 1 for true and 0 for false, and the
     * receiving side treats any nonzero value as true.
     */
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;


    boolean startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    /**
     * The listener crosses the process boundary as its binder, so the service gets a Stub-derived
     * proxy or the same-process listener object, and gets null when null is passed.
     */
    void setScanCallback(IScanCallbackListener listener) throws RemoteException;

    /**
     * The timeout is sent as a raw int, and nothing on the transport path checks its range.
     */
    boolean setTimeOut(int timeOut) throws RemoteException;

    boolean isOpen() throws RemoteException;

    void activateLicense(String key) throws RemoteException;

    /**
     * Arguments go on the wire as a string followed by an int, and the receiving side must read
     * them back in that same order.
     */
    boolean setCodeTypeOnAndOff(String codeEx, int codeType) throws RemoteException;

    /**
     * The array is written as a typed Parcelable array and rebuilt on the caller side through
     * SymbologySettingItem.CREATOR, so the element type must stay Parcelable.
     */
    SymbologySettingItem[] getCodeTypeList() throws RemoteException;

    void setAE(boolean on) throws RemoteException;

    void setTorch(boolean on) throws RemoteException;

    /**
     * Service-side base class: a service extends Stub, implements the twelve operations and
     * returns it from its binding, and onTransact turns incoming parcels into calls on those
     * implementations.
     */
    abstract class Stub extends Binder implements IBarcodeScanCoAsia {
        /**
         * Token written by every Proxy call and checked by enforceInterface in onTransact; client
         * and service must use the identical string, or calls are rejected before dispatch.
         */
        private static final String DESCRIPTOR = "com.rscja.scanservice.IBarcodeScanCoAsia";
        /**
         * Codes 1 to 12 name the operations on the wire, and Proxy and onTransact must agree on
         * every value; renumbering one breaks any peer built with the old numbers.
         */
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_startScan = 3;
        static final int TRANSACTION_stopScan = 4;
        static final int TRANSACTION_setScanCallback = 5;
        static final int TRANSACTION_setTimeOut = 6;
        static final int TRANSACTION_isOpen = 7;
        static final int TRANSACTION_activateLicense = 8;
        static final int TRANSACTION_setCodeTypeOnAndOff = 9;
        static final int TRANSACTION_getCodeTypeList = 10;
        static final int TRANSACTION_setAE = 11;
        static final int TRANSACTION_setTorch = 12;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when client and service share a process.
            this.attachInterface(this, "com.rscja.scanservice.IBarcodeScanCoAsia");
        }

        /**
         * Returns null for a null binder. A binder from the same process yields the local
         * implementation, so calls skip parceling entirely; any other binder is wrapped in a new
         * Proxy.
         */
        public static IBarcodeScanCoAsia asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                return iin != null && iin instanceof IBarcodeScanCoAsia ? (IBarcodeScanCoAsia) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the order the matching Proxy method
         * wrote them, calls the implementation, then writes the no-exception header before any
         * result. Returning true marks the code as handled, and that is what keeps a Proxy from
         * falling back to the default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by the open, close and startScan cases, each of which assigns it before use.
            boolean _result2;
            switch (code) {
                case TRANSACTION_open:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    _result2 = this.open();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    _result2 = this.close();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                // Answers with the descriptor string alone, without checking a token or writing
                // the exception header.
                case 1598968902:
                    reply.writeString("com.rscja.scanservice.IBarcodeScanCoAsia");
                    return true;
                case TRANSACTION_startScan:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    _result2 = this.startScan();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_stopScan:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    this.stopScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setScanCallback:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    // A null binder makes asInterface return null, so the implementation must
                    // accept a null listener.
                    this.setScanCallback(IScanCallbackListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTimeOut:
                    data.enforceInterface("com.rscja.scanservice.IBarcodeScanCoAsia");
                    boolean result0 = this.setTimeOut(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result0 ? 1 : 0);
                    return true;
                case TRANSACTION_isOpen:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result1 = this.isOpen();
                    reply.writeNoException();
                    reply.writeInt(result1 ? 1 : 0);
                    return true;
                case TRANSACTION_activateLicense:
                    data.enforceInterface(DESCRIPTOR);
                    this.activateLicense(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCodeTypeOnAndOff:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readString runs before readInt,
                    // matching the Proxy's writeString then writeInt.
                    boolean result1123 = this.setCodeTypeOnAndOff(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result1123 ? 1 : 0);
                    return true;
                case TRANSACTION_getCodeTypeList: {
                    data.enforceInterface(DESCRIPTOR);
                    SymbologySettingItem[] result1234 = this.getCodeTypeList();
                    reply.writeNoException();
                    // A null array from the implementation is written as such and comes back as
                    // null from createTypedArray on the client.
                    reply.writeTypedArray(result1234, TRANSACTION_open);
                    return true;
                }
                case TRANSACTION_setAE:
                    data.enforceInterface(DESCRIPTOR);
                    // For example, a Proxy call setAE(true) writes 1, and 1 != 0 gives true here;
                    // any nonzero int also counts as true.
                    this.setAE(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTorch:
                    data.enforceInterface(DESCRIPTOR);
                    this.setTorch(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which reports them as not
                    // handled, and that lets the calling Proxy use the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Stores the fallback used by every Proxy in the process. A null argument returns false
         * and stores nothing, and once a value is stored any further call throws, so it can be set
         * only once.
         */
        public static boolean setDefaultImpl(IBarcodeScanCoAsia impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBarcodeScanCoAsia getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client-side stub: it holds the remote binder and turns each method into one synchronous
         * transact with flags 0, waiting for the reply.
         */
        private static class Proxy implements IBarcodeScanCoAsia {
            /**
             * Shared static fallback, written only through Stub.setDefaultImpl and read by every
             * Proxy method when transact reports the code was not handled.
             */
            public static IBarcodeScanCoAsia sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this, so the proxy can be handed back to
                // asInterface or sent in another parcel.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.rscja.scanservice.IBarcodeScanCoAsia";
            }


            public boolean open() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // go back even when readException or transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean returnValue;
                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    boolean _result = false;
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation is set, is the call redirected to
                    // it.
                    if (!this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_open, _data, _reply, 0) && IBarcodeScanCoAsia.Stub.getDefaultImpl() != null) {
                        returnValue = IBarcodeScanCoAsia.Stub.getDefaultImpl().open();
                        return returnValue;
                    }

                    // Rethrows any exception the service wrote in place of the no-exception
                    // header, so it must come before the result int is read.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }

                    returnValue = _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return returnValue;
            }

            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean returnValue;
                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    boolean _result = false;
                    if (!this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_close, _data, _reply, 0) && IBarcodeScanCoAsia.Stub.getDefaultImpl() != null) {
                        returnValue = IBarcodeScanCoAsia.Stub.getDefaultImpl().close();
                        return returnValue;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }

                    returnValue = _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return returnValue;
            }

            public boolean startScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean returnValue;
                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    boolean _result = false;
                    if (!this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_startScan, _data, _reply, 0) && IBarcodeScanCoAsia.Stub.getDefaultImpl() != null) {
                        returnValue = IBarcodeScanCoAsia.Stub.getDefaultImpl().startScan();
                        return returnValue;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }

                    returnValue = _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return returnValue;
            }

            public void stopScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    // Condition inverted from the boolean methods: a handled call, or no default
                    // set, reads the reply header and returns; otherwise the default
                    // implementation runs.
                    if (this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_stopScan, _data, _reply, 0) || IBarcodeScanCoAsia.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IBarcodeScanCoAsia.Stub.getDefaultImpl().stopScan();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setScanCallback(IScanCallbackListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    // A null listener is sent as a null binder, which onTransact turns back into a
                    // null listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_setScanCallback, _data, _reply, 0) || IBarcodeScanCoAsia.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IBarcodeScanCoAsia.Stub.getDefaultImpl().setScanCallback(listener);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public boolean setTimeOut(int timeOut) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean returnValue;
                try {
                    _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanCoAsia");
                    // The int goes after the token, the same position from which onTransact reads
                    // it.
                    _data.writeInt(timeOut);
                    boolean _result = false;
                    if (!this.mRemote.transact(IBarcodeScanCoAsia.Stub.TRANSACTION_setTimeOut, _data, _reply, 0) && IBarcodeScanCoAsia.Stub.getDefaultImpl() != null) {
                        // The fallback gets the original argument, not the parcel, so it works
                        // without any Binder marshalling.
                        returnValue = IBarcodeScanCoAsia.Stub.getDefaultImpl().setTimeOut(timeOut);
                        return returnValue;
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }

                    returnValue = _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return returnValue;
            }

            @Override
            public boolean isOpen() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same protocol as the other Proxy methods, written with early returns; the
                    // finally block still recycles both parcels on every path.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isOpen, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isOpen();
                    }
                    _reply.readException();
                    boolean _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void activateLicense(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The key is written as a string, so a null key is carried as a null string.
                    _data.writeString(key);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_activateLicense, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().activateLicense(key);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setCodeTypeOnAndOff(String codeEx, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(codeEx);
                    // The parameter is named state here but codeType in the interface; only the
                    // position matters on the wire, where it is the int after the string.
                    _data.writeInt(state);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setCodeTypeOnAndOff, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setCodeTypeOnAndOff(codeEx, state);
                    }
                    _reply.readException();
                    boolean _result = (0 != _reply.readInt());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SymbologySettingItem[] getCodeTypeList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCodeTypeList, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCodeTypeList();
                    }
                    _reply.readException();
                    // Rebuilds each element with the CREATOR; a null array written by the service
                    // comes back as null.
                    SymbologySettingItem[] _result = _reply.createTypedArray(SymbologySettingItem.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAE(boolean on) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, matching the nonzero test in onTransact.
                    _data.writeInt(on ? 1 : 0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAE, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAE(on);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTorch(boolean on) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded like setAE, and read back in onTransact by the same nonzero test.
                    _data.writeInt(on ? 1 : 0);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setTorch, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTorch(on);
                        return;
                    }
                    // For a void method the reply holds only the exception header, so this call is
                    // the only check that the service finished without an error.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * An implementation that does nothing: void methods return at once, boolean methods return
     * false, getCodeTypeList returns null, and asBinder returns null, so it can't be sent through
     * a parcel as a binder. It fits as the argument to Stub.setDefaultImpl.
     */
    class Default implements IBarcodeScanCoAsia {
        @Override
        public void activateLicense(String key) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public SymbologySettingItem[] getCodeTypeList() throws RemoteException {
            return null;
        }

        @Override
        public boolean isOpen() throws RemoteException {
            return false;
        }

        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public void setAE(boolean on) throws RemoteException {}

        @Override
        public boolean setCodeTypeOnAndOff(String codeEx, int codeType) throws RemoteException {
            return false;
        }

        @Override
        public void setScanCallback(IScanCallbackListener listener) throws RemoteException {}

        @Override
        public boolean setTimeOut(int timeOut) throws RemoteException {
            return false;
        }

        @Override
        public void setTorch(boolean on) throws RemoteException {}

        @Override
        public boolean startScan() throws RemoteException {
            return false;
        }

        @Override
        public void stopScan() throws RemoteException {}
    }

}
