/*
 * Defines a Binder IPC contract for a barcode scanning service: open and close the scanner, start
 * and stop single or hands-free scans, set a timeout, read and write numeric parameters, and
 * register a callback for results. A client turns an IBinder into this interface through
 * Stub.asInterface, which gives either the local Stub object or a Proxy. Each Proxy method packs
 * its arguments into a Parcel, sends them under a fixed transaction code, and unpacks the reply.
 * Stub.onTransact reverses that on the service side and calls the concrete implementation. If a
 * transaction is not handled, a Proxy falls back to the process-wide default implementation, if
 * one is registered.
 */
package com.rscja.scanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method can throw RemoteException because a call may cross a process boundary through a
 * Proxy; boolean results travel as ints on the wire.
 */
public interface IBarcodeScanZebra
        extends IInterface {
    public abstract boolean close()
            throws RemoteException;

    public abstract int getNumParameter(int paramId)
            throws RemoteException;

    public abstract boolean isOpen()
            throws RemoteException;

    public abstract boolean open()
            throws RemoteException;

    public abstract boolean setParameter(int paramId, int value)
            throws RemoteException;

    /**
     * The listener is passed as a strong binder, so the service can call back into the client's
     * process through it.
     */
    public abstract void setScanCallback(IScanCallbackListener listener)
            throws RemoteException;

    public abstract boolean setTimeOut(int timeout)
            throws RemoteException;

    public abstract boolean startHandsFree()
            throws RemoteException;

    public abstract boolean startScan()
            throws RemoteException;

    public abstract boolean stopHandsFree()
            throws RemoteException;

    public abstract void stopScan()
            throws RemoteException;

    /**
     * Concrete services extend Stub and implement the abstract methods; Stub only decodes incoming
     * transactions and dispatches to them.
     */
    public static abstract class Stub
            extends Binder
            implements IBarcodeScanZebra {
        /**
         * Transaction codes shared by Proxy (sender) and onTransact (receiver); both sides must
         * use the same number for a method, or calls land on the wrong method. For example, open
         * sends 1 and isOpen sends 11.
         */
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_getNumParameter = 7;
        static final int TRANSACTION_isOpen = 11;
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_setParameter = 6;
        static final int TRANSACTION_setScanCallback = 5;
        static final int TRANSACTION_setTimeOut = 8;
        static final int TRANSACTION_startHandsFree = 10;
        static final int TRANSACTION_startScan = 3;
        static final int TRANSACTION_stopHandsFree = 9;
        static final int TRANSACTION_stopScan = 4;
        /**
         * Interface token written by Proxy and checked by onTransact; the same literal is repeated
         * inline throughout, so all copies must change together.
         */
        private static final String DESCRIPTOR = "com.rscja.scanservice.IBarcodeScanZebra";

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface find it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, "com.rscja.scanservice.IBarcodeScanZebra");
        }

        /**
         * Returns null for a null binder, the object itself for an in-process binder, and
         * otherwise a new Proxy on each call. Proxies are not cached.
         */
        public static IBarcodeScanZebra asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.rscja.scanservice.IBarcodeScanZebra");
            // The instanceof check keeps a local interface registered under this descriptor but of
            // another type from being cast and used.
            if ((localInterface != null) && ((localInterface instanceof IBarcodeScanZebra)))
                return (IBarcodeScanZebra) localInterface;
            // The binder lives in another process or is not a Stub here, so calls must be
            // marshalled through a Proxy.
            return new Proxy(binder);
        }

        /**
         * Sets the fallback that every Proxy uses when transact returns false. A null argument
         * returns false and leaves the slot empty, so a later call can still succeed. Once a
         * non-null value is set, any further call throws, including a call with null.
         */
        public static boolean setDefaultImpl(IBarcodeScanZebra impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * May return null when no default has been registered; Proxy methods check for that before
         * delegating.
         */
        public static IBarcodeScanZebra getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A Stub is itself the Binder, so it returns itself rather than a separate remote handle.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads arguments from data in the same order the matching Proxy method wrote them, then
         * writes the no-exception header before any result. Proxy relies on that order, calling
         * readException first and readInt second. Unknown codes go to Binder's default handling,
         * which may return false.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                // The switch lists codes from 11 down to 2 with a default first; case 1 is empty
                // and leaves the switch, so open is handled by the code after the closing brace.
                switch (code) {
                    default:
                        return super.onTransact(code, data, reply, flags);
                    case 11:
                        // Rejects the call if the sender did not write this interface's descriptor
                        // token first.
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        boolean isOpenResult = isOpen();
                        reply.writeNoException();
                        // Booleans are sent as 1 or 0; Proxy reads any nonzero value as true.
                        reply.writeInt(isOpenResult ? 1 : 0);
                        return true;
                    case 10:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        boolean startHandsFreeResult = startHandsFree();
                        reply.writeNoException();
                        reply.writeInt(startHandsFreeResult ? 1 : 0);
                        return true;
                    case 9:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        boolean stopHandsFreeResult = stopHandsFree();
                        reply.writeNoException();
                        reply.writeInt(stopHandsFreeResult ? 1 : 0);
                        return true;
                    case 8:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        // A single int is read as the timeout, matching the one writeInt in
                        // Proxy.setTimeOut.
                        boolean setTimeOutResult = setTimeOut(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setTimeOutResult ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        // The int result is written through unchanged, with no boolean mapping, so
                        // the service's value reaches the caller as is.
                        int numParameter = getNumParameter(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(numParameter);
                        return true;
                    case 6:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        // Java evaluates arguments left to right, so the first int read is paramId
                        // and the second is value. For Proxy.setParameter(5, 3) the parcel holds 5
                        // then 3, and this calls setParameter(5, 3).
                        boolean setParameterResult = setParameter(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(setParameterResult ? 1 : 0);
                        return true;
                    case 5:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        // The strong binder read here is wrapped through the listener interface's
                        // own asInterface before it is handed to the implementation.
                        setScanCallback(IScanCallbackListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        // stopScan returns nothing, so the reply carries only the no-exception
                        // header.
                        stopScan();
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        boolean startScanResult = startScan();
                        reply.writeNoException();
                        reply.writeInt(startScanResult ? 1 : 0);
                        return true;
                    case 2:
                        data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                        boolean closeResult = close();
                        reply.writeNoException();
                        reply.writeInt(closeResult ? 1 : 0);
                        return true;
                    // Reached only for code 1; control falls through to the open handling below
                    // the switch.
                    case 1:
                }
                // Handles code 1 (open) with the same token check and 1/0 result encoding as the
                // other boolean cases.
                data.enforceInterface("com.rscja.scanservice.IBarcodeScanZebra");
                boolean openResult = open();
                reply.writeNoException();
                reply.writeInt(openResult ? 1 : 0);

                return true;
            }

            // Answers the descriptor query by writing the interface descriptor, so a caller can
            // learn which interface this binder serves.
            reply.writeString("com.rscja.scanservice.IBarcodeScanZebra");
            return true;
        }

        /**
         * Client-side implementation that turns each method call into a synchronous transaction on
         * mRemote, using flags 0, so the caller waits for the reply.
         */
        private static class Proxy
                implements IBarcodeScanZebra {
            /**
             * Static and shared by all Proxy instances; written only through Stub.setDefaultImpl
             * and read through Stub.getDefaultImpl.
             */
            public static IBarcodeScanZebra sDefaultImpl;
            /**
             * The remote binder that every transaction is sent to; it is also what asBinder hands
             * back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.rscja.scanservice.IBarcodeScanZebra";
            }

            /**
             * Sends only the interface token, with no arguments, and decodes the int reply as a
             * boolean. The later boolean methods follow the same pattern and differ only in
             * transaction code and arguments.
             */
            public boolean open()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    // Delegation happens only when transact returns false and a default exists. If
                    // transact returns false and no default is set, execution goes on to read the
                    // reply parcel.
                    if ((!this.mRemote.transact(1, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().open();
                    }
                    // Rethrows any exception the service recorded with writeException before
                    // reading the result; it must come before readInt to match the reply layout.
                    reply.readException();
                    int value = reply.readInt();
                    // Any nonzero reply counts as success; for example, a reply of 1 gives true
                    // and 0 gives false.
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    // Runs on every exit path, including the early return through the default
                    // implementation and thrown exceptions, so both obtained Parcels are always
                    // returned to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same request and reply layout as open, but under transaction code 2.
             */
            public boolean close()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    if ((!this.mRemote.transact(2, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().close();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction code 3; the result is the service's boolean sent as 1 or 0.
             */
            public boolean startScan()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    if ((!this.mRemote.transact(3, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().startScan();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A void call: after the transaction, only readException is needed to surface any
             * service-side failure.
             */
            public void stopScan()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    // Transaction code 4; with no reply value, the fallback just forwards the call
                    // and returns.
                    if ((!this.mRemote.transact(4, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        IBarcodeScanZebra.Stub.getDefaultImpl().stopScan();
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The listener is sent as a binder reference, not as a value, so the service receives
             * a handle it can call back on.
             */
            public void setScanCallback(IScanCallbackListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    // A null listener is written as a null binder, not skipped, so the parcel
                    // layout stays the same as onTransact expects.
                    IBinder listenerBinder = null;
                    if (listener != null)
                        listenerBinder = listener.asBinder();
                    data.writeStrongBinder(listenerBinder);
                    if ((!this.mRemote.transact(5, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        // The fallback receives the original listener object, not its binder.
                        IBarcodeScanZebra.Stub.getDefaultImpl().setScanCallback(listener);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The argument order on the wire is paramId then value, and this must match the two
             * readInt calls in onTransact case 6.
             */
            public boolean setParameter(int paramId, int value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    data.writeInt(paramId);
                    data.writeInt(value);
                    boolean result = false;
                    if ((!this.mRemote.transact(6, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().setParameter(paramId, value);
                    }
                    reply.readException();
                    // The nonzero test turns the service's int status back into a boolean, so any
                    // nonzero status means true.
                    int status = reply.readInt();
                    if (status != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the boolean methods, this returns the service's int reply directly; the
             * Default implementation returns 0.
             */
            public int getNumParameter(int paramId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    data.writeInt(paramId);
                    if ((!this.mRemote.transact(7, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().getNumParameter(paramId);
                    }
                    reply.readException();
                    int numParameter = reply.readInt();
                    return numParameter;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the timeout as one int under code 8. Its units and valid range are decided by
             * the service, not checked here.
             */
            public boolean setTimeOut(int timeout)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    data.writeInt(timeout);
                    boolean result = false;
                    if ((!this.mRemote.transact(8, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().setTimeOut(timeout);
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction code 9, with no arguments; decoded the same way as the other boolean
             * methods.
             */
            public boolean stopHandsFree()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    if ((!this.mRemote.transact(9, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().stopHandsFree();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction code 10; mirrors stopHandsFree apart from the code and the method it
             * falls back to.
             */
            public boolean startHandsFree()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    if ((!this.mRemote.transact(10, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().startHandsFree();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction code 11, the highest code in use; it queries state and sends no
             * arguments.
             */
            public boolean isOpen()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanZebra");
                    boolean result = false;
                    if ((!this.mRemote.transact(11, data, reply, 0))
                            && (IBarcodeScanZebra.Stub.getDefaultImpl() != null)) {
                        return IBarcodeScanZebra.Stub.getDefaultImpl().isOpen();
                    }
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0)
                        result = true;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation: every boolean method returns false, getNumParameter returns 0, and
     * the void methods do nothing. It is suitable for Stub.setDefaultImpl when failed transactions
     * should yield neutral results.
     */
    class Default
            implements IBarcodeScanZebra {
        public boolean open()
                throws RemoteException {
            return false;
        }

        public boolean close()
                throws RemoteException {
            return false;
        }

        public boolean startScan()
                throws RemoteException {
            return false;
        }

        public void stopScan()
                throws RemoteException {
        }

        public void setScanCallback(IScanCallbackListener listener)
                throws RemoteException {
        }

        public boolean setParameter(int paramId, int value)
                throws RemoteException {
            return false;
        }

        /**
         * Returns 0 whatever the id is, so callers cannot tell this result from a real parameter
         * whose value is 0.
         */
        public int getNumParameter(int paramId)
                throws RemoteException {
            return 0;
        }

        public boolean setTimeOut(int timeout)
                throws RemoteException {
            return false;
        }

        public boolean stopHandsFree()
                throws RemoteException {
            return false;
        }

        public boolean startHandsFree()
                throws RemoteException {
            return false;
        }

        public boolean isOpen()
                throws RemoteException {
            return false;
        }

        /**
         * Returns null because no Binder backs this object; passing it where a binder is expected
         * gives no remote handle.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
