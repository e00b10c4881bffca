/*
 * Drives a barcode scanner that lives in a separate scan service, reached through a bound AIDL
 * interface. bindService starts an asynchronous bind. The connection callback then stores the
 * remote handle and registers scanCallbackListener, which passes results on to the listener given
 * to setInputListener. Until that callback fires, every scanner call returns false or -1, or does
 * nothing. init applies the current profile's reader parameters and remembers their numbers, so a
 * later init can reset the ones a new profile drops.
 */
package com.rscja.infowedge.input.zebra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.IInput;
import com.rscja.infowedge.input.ScanCallbackListener;
import com.rscja.infowedge.utils.ConfigUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.scanservice.IBarcodeScanZebra;

import java.util.ArrayList;
import java.util.List;

/**
 * 斑马设备数据输入通道
 *
 */
public class ZebraInput implements IInput {

    private final static String TAG = "ZebraInput";

    /**
     * Holds the parameter numbers written by the last successful init, plus any added from outside
     * through getInitParamNumList. The next init resets to default each of these that the new
     * profile no longer sets.
     */
    protected List<Integer> initParamNumList;

    //上下文
    protected Context mContext;

    protected ScanCallbackListener scanCallbackListener;

    /**
     * Remote scanner handle. It is null until the service connects, and null again after a
     * disconnect or unbindService; every call checks it first.
     */
    private IBarcodeScanZebra scanZebra = null;

    public ZebraInput(Context context) {
        mContext = context;
        initParamNumList = new ArrayList<>();

        scanCallbackListener = new ScanCallbackListener();
        scanCallbackListener.setAdaptionSymbology(true);
    }

    public List<Integer> getInitParamNumList() {
        return initParamNumList;
    }

    @Override
    public boolean init() {
        Logs.d(TAG, "init()");

        Profile profile = ConfigUtils.getCurrentWorkingProfile();
        if (profile == null || profile.getBarcode() == null) {
            return false;
        }

        Logs.d(TAG, "profile=" + profile.getName());

        // The cast throws ClassCastException if the profile's reader is of another type.
        ZebraReaderProfile readerProfile = (ZebraReaderProfile) profile.getBarcode().getReader();
        if (readerProfile != null) {
            List<Integer> newInitParamList = new ArrayList<>();
            for (ZebraReaderProfile.ZebraParam param : readerProfile.getParam_list()) {
                // A failed write is only logged inside setParameter; init still returns true.
                setParameter(param.getNum(), param.getVal());

                newInitParamList.add(param.getNum());
                // remove(Object) drops only the first match, so the loop clears duplicates. The
                // cast to Integer selects remove(Object) rather than remove(int index). Example:
                // an old list [1, 8, 402] with profile params {1, 8} leaves [402].
                while (initParamNumList.contains(param.getNum())) {
                    initParamNumList.remove((Integer) param.getNum());
                }
            }

            //还原不在该配置文件中的参数为默认值
            if(!initParamNumList.isEmpty()) {
                Logs.d(TAG, "set params to default, count=" + initParamNumList.size());
                // Continuing the example, 402 has table default 0 and is written back. A number
                // missing from the table only gets an error log.
                for (int n : initParamNumList) {
                    int defaultVal = ZebraParamUtils.getParameterDefaultValue(n);
                    if (defaultVal != -1) {
                        setParameter(n, defaultVal);
                    } else {
                        Logs.e(TAG, "zebra param no default value! num=" + n);
                    }
                }
            }

            // The new list holds exactly the profile's numbers in profile order, ready for the
            // next comparison.
            initParamNumList = newInitParamList;
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when no service is bound or the remote call fails, so -1 cannot be told apart
     * from a real value of -1.
     */
    public int getNumParameter(int num) {
        int val = -1;
        if (scanZebra != null) {
            try {
                val = scanZebra.getNumParameter(num);
                Logs.d(TAG, "getNumParameter(), paramNum=" + num + ", value=" + val);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return val;
    }

    /**
     * False covers three cases: no service bound, a remote failure, or the service rejecting the
     * value.
     */
    public boolean setParameter(int paramNum, int paramVal) {
        Logs.d(TAG, "setParameter() paramNum=" + paramNum + ", paramVal=" + paramVal);

        if (scanZebra != null) {
            try {
                boolean result = scanZebra.setParameter(paramNum, paramVal);
                if (!result) {
                    Logs.w(TAG, "set param returns false!");
                    return false;
                }
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean open() {
        try {
            //service is starting and binding now
            if (this.scanZebra == null) {
                // The 200 ms pause gives a bind already in progress a chance to connect before
                // another bind is started.
                Thread.sleep(200);
                if (this.scanZebra == null) {
                    bindService();
                    long t0 = System.currentTimeMillis();
                    // Polls every 20 ms for up to 2000 ms, so open can block the calling thread
                    // for about 2.2 seconds before it gives up.
                    while (System.currentTimeMillis() - t0 < 2000 && this.scanZebra == null) {
                        Thread.sleep(20);
                    }
                }
            }

            if (this.scanZebra != null) {
                boolean success = this.scanZebra.open();
                return success;
            }
            Logs.e(TAG, "open(), bind scan service fail");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void close() {
        if (scanZebra != null) {
            try {
                scanZebra.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean start() {
        if (scanZebra != null) {
            try {
                return scanZebra.startScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void stop() {
        if (scanZebra != null) {
            try {
                scanZebra.stopScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setInputListener(OnInputListener listener) {
        scanCallbackListener.setInputListener(listener);
    }


    @Override
    public void bindService() {
        // Binds through the application context. The handle arrives later in onServiceConnected,
        // not when this call returns.
        if (this.scanZebra == null) {
            Logs.d(TAG, "start binding scan service");
            Intent intent1 = new Intent("com.rscja.scanservice.BARCODE_SCAN");
            intent1.setPackage("com.rscja.scanservice");
            mContext.getApplicationContext().bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void unbindService() {
        if (this.scanZebra != null) {
            // The handle is cleared before unbinding. Because of the null check, a repeat call, or
            // a call made before connecting, does nothing.
            this.scanZebra = null;
            mContext.getApplicationContext().unbindService(serviceConnection);
        }
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logs.d(TAG, "scan service connected");
            try {
                ZebraInput.this.scanZebra = IBarcodeScanZebra.Stub.asInterface(service);
                // Scan results can flow as soon as the service connects. If this step throws,
                // scanZebra stays set but has no callback.
                ZebraInput.this.scanZebra.setScanCallback(scanCallbackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.e(TAG, "scan service disconnected");
            // Only the handle is cleared; the binding stays registered, and a reconnect goes
            // through onServiceConnected again.
            ZebraInput.this.scanZebra = null;
        }

    };
}
