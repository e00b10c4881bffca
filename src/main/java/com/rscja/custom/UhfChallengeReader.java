/*
 * Reads tags whose USER data holds a shortened TID, a challenge and a tag response, and splits
 * that data into UHFCSYX.SingleTagResponseInfo. Reads come from single-tag inventory or, during
 * continuous inventory, from an InventoryThread. startInventoryTag starts that thread when a
 * callback is set. The thread polls readTagFromBuffer while isWorking() is true and passes each
 * converted tag to the callback. stopInventory and free drop the thread reference so the next
 * start can create a new one.
 */
package com.rscja.custom;

import android.util.Log;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.QcomUhfReader;

/**
 * 解析 USER 区认证数据的 UHF 模块
 *
 * @see UHFCSYX
 */
public class UhfChallengeReader extends QcomUhfReader {

    private static UhfChallengeReader instance2;
    private static final String TAG2 = "UHFCSYXForURx";

    /**
     * Must be set before startInventoryTag for a polling thread to start. Setting it afterwards
     * does not start one.
     */
    private UHFCSYX.IUHFInventoryCallback callback;

    /**
     * Non-null only while a polling thread started by startInventoryTag is known. It is the guard
     * that stops a second thread from being started.
     */
    private InventoryThread inventoryThread = null;

    /**
     * 获取实例
     */
    public synchronized static UhfChallengeReader getInstance6() {
        if (instance2 == null) {
            synchronized (UhfChallengeReader.class) {
                if (instance2 == null)
                    instance2 = new UhfChallengeReader();
            }
        }
        return instance2;
    }

    protected UhfChallengeReader() {
    }

    @Override
    public synchronized boolean free() {
        // The superclass release runs first and its result is returned. The thread is not
        // interrupted; it ends by itself once isWorking() turns false.
        boolean isOk = super.free();
        if (this.inventoryThread != null) {
            this.inventoryThread = null;
        }
        return isOk;
    }

    /**
     * 设置盘点的回调
     *
     * @param callback
     */
    public void setInventoryCallback(UHFCSYX.IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置EPC+USER 模式
     *
     * @return 设置成功返回 true
     */
    public boolean setInventoryMessageMode() {
        // A return value of 0 means success. Any other value is logged with its code and reported
        // as false.
        int value = getDeviceApi().UHFSetEPCUserMode((char) 0b11, 0, 0, 0);
        if (value == 0) {
            return true;
        }
        Log.e(TAG2, "setInventoryMessageMode() err :" + value);
        return false;

    }

    /**
     * 开始盘点
     *
     * @return
     */
    @Override
    public boolean startInventoryTag() {
        // A thread starts only when the superclass start succeeded, a callback is present and no
        // thread is recorded yet.
        boolean isOk = super.startInventoryTag();
        if (isOk && this.callback != null && this.inventoryThread == null) {
            this.inventoryThread = new InventoryThread();
            this.inventoryThread.start();
        }
        return isOk;
    }

    @Override
    public synchronized boolean stopInventory() {
        boolean isOk = super.stopInventory();
        if (this.inventoryThread != null) {
            this.inventoryThread = null;
        }
        return isOk;
    }

    class InventoryThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG2, "start InventoryThread!");
            // The loop stops as soon as isWorking() returns false. The callback runs on this
            // background thread, not on the caller's thread.
            while (UhfChallengeReader.this.isWorking()) {
                UHFCSYX.SingleTagResponseInfo responseInfo = toResponseInfo(UhfChallengeReader.this.readTagFromBuffer());
                if (responseInfo == null) {
                    try {
                        // An empty buffer gives null, so the loop waits 10 ms before polling
                        // again. An interrupt only prints its trace and the loop goes on.
                        sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (UhfChallengeReader.this.callback != null) {
                    UhfChallengeReader.this.callback.callback(responseInfo);
                }
            }
            Log.d(TAG2, "end InventoryThread!");
        }

    }

    public UHFCSYX.SingleTagResponseInfo inventorySingleTagResponseInfo() {
        // Returns null when the superclass single-tag inventory returns null.
        return toResponseInfo(super.inventorySingleTag());
    }

    private synchronized UHFCSYX.SingleTagResponseInfo toResponseInfo(UHFTAGInfo tagInfo) {
        if (tagInfo == null) {
            return null;
        }

        UHFCSYX.SingleTagResponseInfo responseInfo = new UHFCSYX.SingleTagResponseInfo();
        // Only USER data of exactly 44 hex characters is split. Any other length, or null, gives a
        // result that holds just the tag.
        if (tagInfo.getUser() != null && tagInfo.getUser().length() == 44) {


            // The USER string is copied into a local before the tag's USER field is cleared. The
            // stored tag is the same object, so after this its getUser() returns an empty string.
            String user = tagInfo.getUser();
            // USER 数据：8 字节 shortened TID，8 字节 challenge，其余为 tag response
            responseInfo.setUhftagInfo(tagInfo);
            tagInfo.setUser("");

            // For 44 characters: [0,16) is the shortened TID, [16,32) is the challenge, and
            // [32,44) is the 12-character tag response.
            responseInfo.setHexTagsShortenedTID(user.substring(0, 16));
            responseInfo.setHexChallenge(user.substring(16, 32));
            responseInfo.setHexTagResponse(user.substring(32));


        } else {
            responseInfo.setUhftagInfo(tagInfo);
        }
        return responseInfo;
    }

}
