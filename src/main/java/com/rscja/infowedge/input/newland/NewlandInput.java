/*
 * Connects the barcode input to an external scan service through the IBarcodeScanDL binder and
 * passes its results to a ScanCallbackListener. The binder arrives asynchronously: bindService
 * starts the connection, and onServiceConnected stores scanner, registers the callback and asks
 * NewlandParamUtils to refresh decoder lists when any list is empty. open() waits for the binder
 * and then for those lists before opening the engine. init() loads the working profile's stored
 * overrides into NewlandParamUtils. start() refuses while decoders are refreshing, and
 * setAllParamToDefault writes back defaults that differ from the service's values.
 */
package com.rscja.infowedge.input.newland;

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
import com.rscja.scanservice.dl.AttrHelpInfo;
import com.rscja.scanservice.dl.CodeEnableInfo;
import com.rscja.scanservice.dl.IBarcodeScanDL;

import java.util.List;

public class NewlandInput implements IInput {
    private static final String TAG = "NewlandInput";
    protected Context mContext;
    protected ScanCallbackListener scanCallbackListener;
    /**
     * Written by the connection callback on the main thread and polled by open() on another
     * thread; null before connection and after a disconnect or unbind.
     */
    private IBarcodeScanDL scanner = null;

    public NewlandInput(Context context) {
        mContext = context;
        scanCallbackListener = new ScanCallbackListener();
        scanCallbackListener.setAdaptionSymbology(false);
    }

    public IBarcodeScanDL getScanner() {
        return scanner;
    }

    @Override
    public boolean init() {
        Logs.d(TAG, "init()");

        Profile currentProfile = ConfigUtils.getCurrentWorkingProfile();
        if (currentProfile != null && currentProfile.getBarcode() != null) {
            Logs.d(TAG, "profile=" + currentProfile.getName());
            // Hands the profile's stored overrides to NewlandParamUtils; with no profile, barcode
            // section or reader nothing is passed, and init still reports success.
            NewlandReaderProfile readerProfile = (NewlandReaderProfile) currentProfile.getBarcode().getReader();
            if (readerProfile != null) {
                NewlandParamUtils.initParams(readerProfile.getParam_list());
            }
        }
        return true;
    }

    /**
     * Blocks the calling thread for up to about 2.2 s while waiting for onServiceConnected to set
     * scanner. It must not run on the main thread, because that callback runs on the main thread
     * and would never arrive during the wait. It then waits, up to 3 s more, until the decoder lists
     * are read, since the refresh that reads them opens and closes the engine itself.
     */
    @Override
    public boolean open() {
        try {
            if (scanner == null) {
                // A short first wait lets a connection already under way finish before binding is
                // requested again.
                Thread.sleep(200);
                if (scanner == null) {
                    bindService();
                    long startTime = System.currentTimeMillis();
                    // Polls every 20 ms for up to 2 s and stops early as soon as
                    // onServiceConnected sets scanner.
                    while (System.currentTimeMillis() - startTime < 2_000 && scanner == null) {
                        Thread.sleep(20);
                    }
                }
            }
            if (scanner != null) {
                // Opened after the refresh that the connection starts, so the engine stays open and
                // init() can apply the profile.
                long listTime = System.currentTimeMillis();
                // Waits while a refresh runs or the 1D list is still empty, for at most 3 s, then
                // opens anyway.
                while ((NewlandParamUtils.isRefreshingDecoders() || NewlandParamUtils.getDefaultDecoderBeans1D().isEmpty())
                        && System.currentTimeMillis() - listTime < 3_000) {
                    Thread.sleep(20);
                }
                // Both calls must succeed; if open returns false, scanEnable is not called.
                return scanner.open() && scanner.scanEnable();
            } else {
                Logs.e(TAG, "open(), bind scan service fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void close() {
        if (scanner != null) {
            try {
                scanner.scanDisable();
                scanner.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean start() {
        // Gives false before a connection exists or while a decoder refresh is running.
        if (scanner != null && !NewlandParamUtils.isRefreshingDecoders()) {
            try {
                return scanner.startScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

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
    public void setInputListener(IInput.OnInputListener listener) {
        scanCallbackListener.setInputListener(listener);
    }

    @Override
    public void bindService() {
        if (scanner == null) {
            Logs.d(TAG, "start binding scan service");
            Intent intent = new Intent("com.rscja.scanservice.BARCODE_SCAN");
            intent.setPackage("com.rscja.scanservice");
            // Bound with the application context, so the binding is not tied to the lifetime of
            // whichever component created this input.
            mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void unbindService() {
        // After a disconnect scanner is already null, so unbindService is not called in that case.
        if (scanner != null) {
            scanner = null;
            mContext.getApplicationContext().unbindService(serviceConnection);
        }
    }

    /**
     * Needs a connected scanner. For each attribute the service reports, it compares the current
     * saveValue with NewlandParamUtils' default for the key codeName$attributeName and calls
     * ScanSet only where they differ.
     */
    public void setAllParamToDefault() {
        Logs.d(TAG, "setAllParamToDefault()");
        List<CodeEnableInfo> codeEnableInfoList;
        try {
            //1. 获得所有条码的启用情况
            for (int j = 0; j < 3; j++) { // 0:1d, 1:2d, 2:other code
                codeEnableInfoList = j == 0 ? scanner.get1DCodeEnableList() :
                        j == 1 ? scanner.get2DCodeEnableList() :
                                scanner.getOtherCodeEnableList();

                //2. 获取某一条码对应的属性列表
                for (CodeEnableInfo item : codeEnableInfoList) {
                    List<AttrHelpInfo> attrHelpInfoList = scanner.getAttrHelpsBeans(item.codeName);

                    for (AttrHelpInfo attr : attrHelpInfoList) {
                        int defaultValue = NewlandParamUtils.getDefaultValue(item.codeName + "$" + attr.name);
                        // -1 means NewlandParamUtils has no default for this key, so the attribute
                        // is logged and left unchanged.
                        if (defaultValue == -1) {
                            Logs.w(TAG, String.format("no default value! code=%s, attr=%s, value=%d",
                                    item.codeName, attr.name, attr.saveValue));
                            continue;
                        }
                        // For example, a default of 1 with saveValue 0 calls ScanSet(code, attr,
                        // "1"); equal values cause no call.
                        if (defaultValue != attr.saveValue) {
                            scanner.ScanSet(item.codeName, attr.name, String.valueOf(defaultValue));
                            Logs.d(TAG, String.format("set to default, code=%s, attr=%s, value=%d, default=%d",
                                    item.codeName, attr.name, attr.saveValue, defaultValue));
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            // A remote error ends the whole walk, so attributes not yet reached keep their values.
            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logs.d(TAG, "scan service connected");
            try {
                scanner = IBarcodeScanDL.Stub.asInterface(service);
                scanner.setScanCallback(scanCallbackListener);
                // The refresh is requested only when at least one of the three lists is empty, so
                // a reconnect with all lists filled does not read them again.
                if (NewlandParamUtils.getDefaultDecoderBeans1D().size() == 0 ||
                        NewlandParamUtils.getDefaultDecoderBeans2D().size() == 0 ||
                        NewlandParamUtils.getDefaultDecoderBeansOthers().size() == 0) {
                    NewlandParamUtils.refreshDecoders();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.e(TAG, "scan service disconnected");
            // Later start and stop calls do nothing, and open() binds again.
            scanner = null;
        }
    };
}
