/*
 * Defines a Binder interface for controlling a barcode scan service from another process: opening
 * and closing it, starting and stopping scans, registering a scan callback, setting a timeout, and
 * reading or writing integer parameters. A caller turns an IBinder into this interface with
 * Stub.asInterface. In the same process that yields the local object; otherwise it yields a Proxy.
 * Each Proxy method writes the interface token and its arguments into a Parcel, sends a numbered
 * transaction, and reads back an exception header and a result. The service's Stub subclass
 * unpacks the same fields in the same order in onTransact and calls its own implementation. A
 * process-wide default implementation is used only when a transaction goes unhandled.
 */
package com.rscja.scanservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call through a Proxy crosses a process boundary. A
 * same-process caller that got the Stub itself calls the implementation directly, without
 * parceling.
 */
public interface IBarcodeScanIdata extends IInterface {
   boolean open() throws RemoteException;

   boolean close() throws RemoteException;

   boolean startScan() throws RemoteException;

   void stopScan() throws RemoteException;

   void setScanCallback(IScanCallbackListener cb) throws RemoteException;

   boolean setTimeOut(int time) throws RemoteException;

   boolean isOpen() throws RemoteException;

   boolean setParameter(int p, int v) throws RemoteException;

   int getParameter(int p, int v) throws RemoteException;

   /**
    * Service side: a concrete subclass supplies the method bodies, and the Binder framework hands
    * incoming calls to onTransact, which dispatches by transaction code.
    */
   public abstract static class Stub extends Binder implements IBarcodeScanIdata {
      private static final String DESCRIPTOR = "com.rscja.scanservice.IBarcodeScanIdata";
      /**
       * These codes are shared with the proxy, but onTransact switches on the same literal values
       * 1 to 9. A renumbering must change the constants, the switch cases and the proxy's transact
       * calls together, or calls will reach the wrong method.
       */
      static final int TRANSACTION_open = 1;
      static final int TRANSACTION_close = 2;
      static final int TRANSACTION_startScan = 3;
      static final int TRANSACTION_stopScan = 4;
      static final int TRANSACTION_setScanCallback = 5;
      static final int TRANSACTION_setTimeOut = 6;
      static final int TRANSACTION_isOpen = 7;
      static final int TRANSACTION_setParameter = 8;
      static final int TRANSACTION_getParameter = 9;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface find it, which is
         // how asInterface recognises a caller in the same process.
         this.attachInterface(this, "com.rscja.scanservice.IBarcodeScanIdata");
      }

      /**
       * Returns null for a null binder instead of wrapping it.
       */
      public static IBarcodeScanIdata asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.rscja.scanservice.IBarcodeScanIdata");
            // If the binder belongs to this process and its local interface is an
            // IBarcodeScanIdata, that object is returned as is, so calls skip parceling. Otherwise
            // a new Proxy is built around the binder on every call.
            return (IBarcodeScanIdata)(iin != null && iin instanceof IBarcodeScanIdata ? (IBarcodeScanIdata)iin : new Stub.Proxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case checks the token the proxy wrote, reads the arguments in the order the proxy
       * wrote them, and calls the implementation. It writes a no-exception header before any
       * result, so the proxy's readException and readInt line up. Booleans travel as int 1 or 0,
       * and returning true marks the code as handled.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean _result;
         switch (code) {
            case 1:
               // enforceInterface throws SecurityException when the token in the parcel differs
               // from the descriptor, so a caller speaking another interface never reaches open.
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.open();
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 2:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.close();
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 3:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.startScan();
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 4:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               this.stopScan();
               reply.writeNoException();
               return true;
            case 5:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               // The listener arrives as a binder and is turned back into an
               // IScanCallbackListener, which for a caller in another process is a proxy, not the
               // caller's own object.
               this.setScanCallback(IScanCallbackListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 6:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.setTimeOut(data.readInt());
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 7:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.isOpen();
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 8:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               _result = this.setParameter(data.readInt(), data.readInt());
               reply.writeNoException();
               reply.writeInt(_result ? 1 : 0);
               return true;
            case 9:
               data.enforceInterface("com.rscja.scanservice.IBarcodeScanIdata");
               // Unlike the boolean results, this int is written unchanged, and the proxy returns
               // it unchanged.
               int I_result = this.getParameter(data.readInt(), data.readInt());
               reply.writeNoException();
               reply.writeInt(I_result);
               return true;
            // For this code the stub answers with the descriptor string alone, skipping both
            // enforceInterface and the exception header.
            case 1598968902:
               reply.writeString("com.rscja.scanservice.IBarcodeScanIdata");
               return true;
            default:
               // Codes not listed here go to Binder's own handling; an unrecognised code makes the
               // caller's transact return false.
               return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Installs the fallback used by every Proxy when a transaction goes unhandled. Once a
       * default is set, any further call throws IllegalStateException, even with null. A null impl
       * while nothing is set is ignored and returns false.
       */
      public static boolean setDefaultImpl(IBarcodeScanIdata impl) {
         if (Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static IBarcodeScanIdata getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      /**
       * Client side: wraps a remote binder and turns each method into a transaction with flags 0,
       * a two-way call, so the caller blocks until the service writes its reply.
       */
      private static class Proxy implements IBarcodeScanIdata {
         private IBinder mRemote;
         /**
          * Static, so one default implementation is shared by all proxies of this interface in the
          * process; it stays null until setDefaultImpl stores one.
          */
         public static IBarcodeScanIdata sDefaultImpl;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.rscja.scanservice.IBarcodeScanIdata";
         }

         public boolean open() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               // transact returns false when the code was not handled. Only then, and only if a
               // default implementation is installed, the call goes to that default instead of the
               // reply being read. The same pattern repeats in every method below.
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  // Rethrows an exception the service recorded in the reply header; otherwise it
                  // moves past the header to the result.
                  _reply.readException();
                  // Any non-zero int counts as true, matching the 1 or 0 the stub writes.
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().open();
            } finally {
               // Recycling in finally returns both parcels to the pool on every path, including
               // the early return and thrown exceptions; neither may be used afterwards.
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public boolean close() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               boolean _status = this.mRemote.transact(2, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().close();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public boolean startScan() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               boolean _status = this.mRemote.transact(3, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().startScan();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public void stopScan() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               boolean _status = this.mRemote.transact(4, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               // With no result to return, the default implementation is called only for its
               // effect.
               IBarcodeScanIdata.Stub.getDefaultImpl().stopScan();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void setScanCallback(IScanCallbackListener cb) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               // A null callback is sent as a null binder; otherwise the listener's binder is sent
               // so the service can reach it.
               _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
               boolean _status = this.mRemote.transact(5, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               IBarcodeScanIdata.Stub.getDefaultImpl().setScanCallback(cb);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public boolean setTimeOut(int time) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               // The timeout is sent as a raw int, with no range check on this side.
               _data.writeInt(time);
               boolean _status = this.mRemote.transact(6, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().setTimeOut(time);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public boolean isOpen() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               boolean _status = this.mRemote.transact(7, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().isOpen();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public boolean setParameter(int p, int v) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               // p is written before v, and onTransact reads them in that same order, so changing
               // the order on only one side would swap the arguments.
               _data.writeInt(p);
               _data.writeInt(v);
               boolean _status = this.mRemote.transact(8, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  boolean _result = _reply.readInt() != 0;
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().setParameter(p, v);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }

         public int getParameter(int p, int v) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            int defaultResult;
            try {
               _data.writeInterfaceToken("com.rscja.scanservice.IBarcodeScanIdata");
               _data.writeInt(p);
               _data.writeInt(v);
               boolean _status = this.mRemote.transact(9, _data, _reply, 0);
               if (_status || IBarcodeScanIdata.Stub.getDefaultImpl() == null) {
                  _reply.readException();
                  // The int is returned exactly as the stub wrote it from getParameter.
                  int _result = _reply.readInt();
                  return _result;
               }

               defaultResult = IBarcodeScanIdata.Stub.getDefaultImpl().getParameter(p, v);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return defaultResult;
         }
      }
   }

   /**
    * Do-nothing implementation: each boolean method returns false, getParameter returns 0, the
    * void methods ignore their calls, and asBinder gives null. Passed to setDefaultImpl, it makes
    * an unhandled transaction report false or 0.
    */
   public static class Default implements IBarcodeScanIdata {
      public Default() {
      }

      public boolean open() throws RemoteException {
         return false;
      }

      public boolean close() throws RemoteException {
         return false;
      }

      public boolean startScan() throws RemoteException {
         return false;
      }

      public void stopScan() throws RemoteException {
      }

      public void setScanCallback(IScanCallbackListener cb) throws RemoteException {
      }

      public boolean setTimeOut(int time) throws RemoteException {
         return false;
      }

      public boolean isOpen() throws RemoteException {
         return false;
      }

      public boolean setParameter(int p, int v) throws RemoteException {
         return false;
      }

      public int getParameter(int p, int v) throws RemoteException {
         return 0;
      }

      public IBinder asBinder() {
         // No binder backs this object, so it is never reached through a transaction.
         return null;
      }
   }
}
