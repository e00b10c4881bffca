/*
 * Declares the common UHF reader API. The USB, network, serial-port and Bluetooth reader
 * interfaces all extend it. Most tag accesses come in two overloads: a short one, and a long one
 * that first takes a filter bank, offset, length and hex data. Inventory runs between
 * startInventoryTag and stopInventory. The callback type is IUHFInventoryCallback, and
 * readTagFromBuffer returns one UHFTAGInfo.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import java.util.ArrayList;

/**
 * A UHF RFID reader: connection, inventory, tag access (each also with an EPC filter: bank, bit offset, bit length,
 * hex data), inventory modes, radio settings and firmware update. Banks: 0 reserved, 1 EPC, 2 TID, 3 user.
 */
public interface IUHF {
    /**
     * These are implicitly public static final. There is no constant for the reserved bank, so a
     * caller passes 0 for it directly.
     */
    int Bank_EPC = 1;
    int Bank_TID = 2;
    int Bank_USER = 3;

    /**
     * The filter arguments always come right after the access password and before the target bank,
     * start and length. The same order holds for eraseData, writeDataToEpc, killTag, lockMem,
     * readData, writeData and uhfBlockPermalock.
     */
    boolean blockWriteData(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData, int bank, int ptr, int maskLen, String wData);
    boolean eraseData(String accessPwd, int filterBank, int filterStartAddr, int filterLen, String filterData, int bank, int offSet, int dataLen);
    boolean free();
    /**
     * Returns the lock code as a String, the same type that lockMem takes as its lockCode
     * argument.
     */
    String generateLockCode(ArrayList<Integer> lockItems, int lockType);
    int getCW();
    ConnectionStatus getConnectStatus();
    InventoryModeEntity getEPCAndTIDUserMode();
    int getFrequencyMode();
    Gen2Entity getGen2();
    int getProtocol();
    int[] getPwm();
    int getRFLink();
    int getTemperature();
    String getVersion();
    UHFTAGInfo inventorySingleTag();
    boolean isWorking();
    boolean killTag(String accessPwd);
    boolean lockMem(String accessPwd, String lockCode);
    String readData(String accessPwd, int bank, int offSet, int dataLen);
    UHFTAGInfo readTagFromBuffer();
    boolean setCW(int value);
    /**
     * The callback is typed ConnectionStatusCallback<Object>, and the current value can also be
     * read through getConnectStatus as a ConnectionStatus.
     */
    void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback);
    boolean setEPCAndTIDMode();
    /**
     * This is the only mode setter here that takes arguments: a TID word address and a TID length.
     * getEPCAndTIDUserMode returns the mode as an InventoryModeEntity.
     */
    boolean setEPCAndTIDUserMode(int tidWordAddress, int tidLength);
    boolean setEPCMode();
    boolean setFastID(boolean fastId);
    boolean setFilter(int bank, int offSet, int filterLen, String filterData);
    /**
     * The hop time is given as a float, unlike the other radio settings, which take ints.
     */
    boolean setFreHop(float usTime);
    boolean setFrequencyMode(int frequencyMode);
    boolean setGen2(Gen2Entity mGen2);
    void setInventoryCallback(IUHFInventoryCallback inventoryCallback);
    boolean setProtocol(int protocol);
    boolean setPwm(int time1, int time2);
    boolean setRFLink(int rfLink);
    boolean setTagFocus(boolean enable);
    boolean startInventoryTag();
    boolean stopInventory();
    boolean uhfBlockPermalock(String accessPasswd, int filterBank, int filterStartaddr, int filterLen, String FilterData, int ReadLock, int uBank, int uPtr, int uLen, byte[] uMaskbuf);
    /**
     * uhfJump2Boot also has a form taking an int type. The update calls uhfStartUpdate,
     * uhfUpdating with a byte array, and uhfStopUpdate are declared separately.
     */
    boolean uhfJump2Boot();
    boolean uhfStartUpdate();
    boolean uhfStopUpdate();
    boolean writeData(String accessPwd, int bank, int offSet, int dataLen, String uData);
    boolean writeDataToEpc(String accessPwd, int filterBank, int filterOffset, int filterLength, String filterData, String pwdData);
    boolean uhfUpdating(byte[] sbuff);
    boolean uhfJump2Boot(int type);
    boolean killTag(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData);
    boolean lockMem(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData, String lockCode);
    String readData(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData, int bank, int offSet, int dataLen);
    boolean writeData(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData, int bank, int offSet, int dataLen, String writeData);
    boolean writeDataToEpc(String accessPwd, String pwdData);
    /**
     * This is the only init form in this interface and it takes a Context. Extending interfaces
     * add others, such as init(UsbDevice, Context) and init_R2000.
     */
    boolean init(Context context);
    boolean eraseData(String accessPwd, int bank, int offSet, int dataLen);
}
