/*
 * Exposes one process-wide 2D barcode scanner that forwards every call to a vendor implementation
 * chosen by device team at first construction. It follows the same open, scan, close sequence as
 * the 1D wrapper.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode2D;

public class Barcode2D implements IBarcode2D {

    private static Barcode2D single;
    /**
     * Static delegate shared by all calls, set in the constructor.
     */
    private static IBarcode2D iBarcode2D;



    private Barcode2D() throws ConfigurationException {

        // Team 2 maps to the Qcom scanner and team 1 to the MTK scanner; other values assign
        // nothing.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iBarcode2D = com.rscja.team.qcom.deviceapi.QcomBarcode2D.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iBarcode2D = com.rscja.team.mtk.deviceapi.MtkBarcode2D.getInstance();
        }
    }


    /**
     * 获取实例
     */
    public static synchronized Barcode2D getInstance() throws ConfigurationException {
        // Created on first use; a ConfigurationException leaves single null, so construction is
        // retried on the next call.
        if (single == null) {
            synchronized (Barcode2D.class) {
                if (single == null) {
                    single = new Barcode2D();
                }
            }
        }
        return single;
    }


    @Override
    public synchronized boolean close() {
        return iBarcode2D.close();
    }

    @Override
    public boolean isPowerOn() {return iBarcode2D.isPowerOn();}

    @Override
    public synchronized boolean open() {
        return iBarcode2D.open();
    }

    @Override
    public synchronized String scan() {
        return iBarcode2D.scan();
    }

    @Override
    public synchronized byte[] scanBarcode() {
        return iBarcode2D.scanBarcode();
    }

    @Override
    public synchronized  void setTimeOut(int timeOut) {
        iBarcode2D.setTimeOut(timeOut);
    }

    /**
     * Runs without the instance lock, so it is not blocked by a synchronized scan in progress.
     */
    @Override
    public boolean stopScan() {
        return iBarcode2D.stopScan();
    }

    @Override
    public synchronized boolean open(Context context) {
        return iBarcode2D.open(context);
    }
}
