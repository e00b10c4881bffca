/*
 * Holds an address and a count value, checked again on start, and drives one InventoryWorker
 * created in the constructor. start connects with both values and begins inventory with the
 * callback only if connect returns true; otherwise it logs an error. stop halts inventory, then
 * closes the worker. Both methods are synchronized on this object, so start and stop never
 * interleave.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;
import com.rscja.team.qcom.socket.InventoryWorker;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class UrxAutoInventoryTag implements IUHFUrxAutoInventoryTag {
    String logTag = "UHFUrxNetWorkAutoInventoryTags";


    private String address;
    private int count;

    private InventoryWorker worker = null;

    public UrxAutoInventoryTag(String address, int count) {
        this.address = address;
        this.count = count;
        worker = new InventoryWorker();
    }

    @Override
    public synchronized void start(IUHFInventoryCallback callback) {
        if (address == null || address.isEmpty() || count < 1) {
            throw new IllegalArgumentException();
        }

        if (worker.connect(address, count)) {
            worker.startInventory(callback);
        } else {
            LogUtility_qcom.myLogErr(logTag, "start() reurn false");
        }
    }

    @Override
    public synchronized void stop() {
        worker.stopInventory();
        worker.close();
    }
}
