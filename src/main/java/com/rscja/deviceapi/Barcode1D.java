/*
 * Exposes one process-wide 1D barcode scanner whose calls all go to a vendor implementation picked
 * from the device team value when the instance is first built. Callers take the instance from
 * getInstance, then open, scan and close through it.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode1D;

public class Barcode1D implements IBarcode1D {

    private static Barcode1D single;
    /**
     * Static delegate that every method forwards to, assigned by the private constructor.
     */
    private static IBarcode1D iBarcode1D;



    private Barcode1D() throws ConfigurationException {

        // Team 2 selects the Qcom scanner and team 1 the MTK scanner; any other team value leaves
        // the delegate unset.
        if(CWDeviceInfo.getDeviceInfo().getTeam()==2){
            iBarcode1D = com.rscja.team.qcom.deviceapi.QcomBarcode1D.getInstance();
        }else if(CWDeviceInfo.getDeviceInfo().getTeam()==1){
            iBarcode1D = com.rscja.team.mtk.deviceapi.MtkBarcode1D.getInstance();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        // Built lazily on the first call; if the constructor throws ConfigurationException, single
        // stays null so the next call tries again.
        if (single == null) {
            synchronized (Barcode1D.class) {
                if (single == null) {
                    single = new Barcode1D();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized boolean close() {
        return iBarcode1D.close();
    }

    @Override
    public boolean isPowerOn() {return iBarcode1D.isPowerOn();}

    @Override
    public synchronized boolean open(Context context) {
        return iBarcode1D.open(context);
    }




    @Override
    public synchronized String  scan() {
        return iBarcode1D.scan();
    }

    @Override
    public synchronized byte[] scanBarcode() {
        return iBarcode1D.scanBarcode();
    }

    @Override
    public boolean setBaudrate(int baudrate) {
        return iBarcode1D.setBaudrate(baudrate);
    }

    @Override
    public synchronized  void setTimeOut(int timeOut) {
        iBarcode1D.setTimeOut(timeOut);
    }

    /**
     * Not synchronized, unlike scan, so it can run while a scan call holds this instance's lock.
     */
    @Override
    public boolean stopScan() {
        return iBarcode1D.stopScan();
    }

    @Override
    public synchronized boolean open() {
        return iBarcode1D.open();
    }
}
