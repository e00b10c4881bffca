/*
 * Drives a barcode scanner through the IBarcodeScanCW binder service and keeps ZebraInput's
 * behaviour for everything it does not override. bindService starts an asynchronous bind, and
 * onServiceConnected stores the proxy and registers the inherited scanCallbackListener so decode
 * results flow back through it. open binds on demand and polls until the proxy appears. close,
 * start, stop and the parameter methods forward to the service and return false or -1, or do
 * nothing, while the proxy is null.
 */
package com.rscja.infowedge.input.chainway;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rscja.infowedge.input.zebra.ZebraInput;
import com.rscja.infowedge.utils.Logs;
import com.rscja.scanservice.IBarcodeScanCW;

public class ChainwayInput extends ZebraInput {
    private static final String TAG = "ChainwayInput";

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbindService;
     * every forwarding method checks it first.
     */
    private IBarcodeScanCW scanner = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logs.d(TAG, "scan service connected");
            try {
                scanner = IBarcodeScanCW.Stub.asInterface(service);
				// Registered on every connection, so a rebind after a disconnect attaches result
				// delivery again.
				scanner.setScanCallback(scanCallbackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.e(TAG, "scan service disconnected");
            // Only clears the proxy; the next open call finds it null and binds again.
            scanner = null;
        }
    };

    public ChainwayInput(Context context) {
        super(context);
    }

 	@Override
 	public int getNumParameter(int paramNum)
 	{
		// Returned as -1 when the service is not connected or the remote call fails.
		int value = -1;
 		if (scanner != null) {
			try {
				value = scanner.getNumParameter(paramNum);
				Logs.d(TAG, "getNumParameter(), paramNum=" + paramNum + ", value=" + value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

        return value;
 	}

 	@Override
 	public boolean setParameter(int attr, int value)
 	{
		Logs.d(TAG, "setParameter() paramNum=" + attr + ", paramVal=" + value);
 		boolean isSuccess = false;
 		if (scanner != null) {
			try {
				isSuccess = scanner.setParameter(attr, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
 		}
 		return isSuccess;
 	}

    /**
     * 打开设备
     *
     * @return 打开成功：true 打开失败：false
     */
    @Override
    public boolean open() {
        boolean result = false;
        try {
            if (null == scanner) {
            	// The 200 ms pause lets a bind already under way connect before a second bind is
            	// issued.
            	Thread.sleep(200);
            	if (null == scanner) {
					bindService();
					// 最多等待2秒，直到扫描服务连接成功
					long timeNow = System.currentTimeMillis();
					// Polls every 20 ms for at most 2000 ms, ending early once onServiceConnected
					// has set scanner.
					while (System.currentTimeMillis() - timeNow < 2000 && null == scanner) {
						Thread.sleep(20);
					}
				}
            }
            if (null != scanner) {
                // Returns the service's own open result; if the bind timed out, result stays
                // false.
                result = scanner.open();
            } else {
                Logs.e(TAG, "open(), bind scan service fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 关闭设备
     */
    @Override
    public void close() {
        if (scanner != null) {
            try {
                scanner.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 扫描
     */
    @Override
    public boolean start() {
        boolean result = false;
        if (scanner != null) {
            try {
                result = scanner.startScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 停止扫描
     */
    @Override
    public void stop() {
        if (scanner != null) {
            try {
                scanner.stopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void bindService() {
        if (null == scanner) {
            Logs.d(TAG, "start binding scan service");
            // The package is set because Android rejects implicit intents in bindService.
            Intent intent = new Intent("com.rscja.scanservice.BARCODE_SCAN");
            intent.setPackage("com.rscja.scanservice");
			// Binds with the application context, so the binding is not tied to the lifetime of
			// the context passed to the constructor.
			mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void unbindService() {
        // Unbinds only while connected; after a disconnect scanner is already null and this does
        // nothing.
        if (null != scanner) {
            scanner = null;
			mContext.getApplicationContext().unbindService(serviceConnection);
        }
    }

}
