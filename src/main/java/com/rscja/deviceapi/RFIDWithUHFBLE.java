/*
 * Exposes a UHF RFID reader reached over Bluetooth as a process-wide singleton, and almost every
 * method hands its arguments unchanged to one IUhfBle object from UhfBleReader.getInstance(). The
 * same object is also registered with the BluetoothReader superclass through setIBluetoothReader,
 * so the inherited Bluetooth calls and the tag operations here act on one reader. Callers get the
 * wrapper from getInstance(), which runs the constructor at most once, and only that constructor
 * sets the static delegate that every forwarding method uses. Results, return codes and callbacks
 * come straight from the delegate; this class adds no checks or conversions.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.deviceapi.UhfBleReader;

import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFBLE extends BluetoothReader implements IUhfBle {

    /**
     * Created lazily; the constructor is private and called only from getInstance, so this is the
     * only instance.
     */
    private static RFIDWithUHFBLE instance;
    /**
     * Static rather than per instance. The constructor assigns it once, and the forwarding methods
     * read it without checking for null, so they depend on getInstance having run first.
     */
    private static IUhfBle delegate;
    private RFIDWithUHFBLE() {
        delegate = UhfBleReader.getInstance();
        // Registering the same delegate with the superclass points BluetoothReader's own methods,
        // such as the one-argument connect below, at the reader used for tag operations.
        setIBluetoothReader(delegate);
    }
    /**
     * The whole method is synchronized on the class, so only one thread at a time does the null
     * check and construction, and every later call returns the same object.
     */
    public static synchronized RFIDWithUHFBLE getInstance() {
        if (instance == null) {
            synchronized (RFIDWithUHFBLE.class) {
                if (instance == null) {
                    instance = new RFIDWithUHFBLE();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean init(Context context) {
        // The boolean is the delegate's own success result for initialising with this Context.
        return delegate.init(context);
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        delegate.setConnectionStatusCallback(callback);
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        delegate.setInventoryCallback(callback);
    }

    /**
     * Sends the address and the status callback straight to the delegate, unlike the one-argument
     * overload, which goes through BluetoothReader.
     */
    @Override
    public void connect(String address, ConnectionStatusCallback<Object> callback) {
        delegate.connect(address, callback);
    }

    /**
     * Each writeData overload maps to the delegate overload with the same parameters; this wrapper
     * never converts one form into the other.
     */
    @Override
    public boolean writeData(String epc, int memBank, int startAddr, int wordCount, String accessPwd, int offset, int length, int timeout, String data) {
        return delegate.writeData(epc, memBank, startAddr, wordCount, accessPwd, offset, length, timeout, data);
    }

    @Override
    public boolean startInventoryTag() {
        return delegate.startInventoryTag();
    }

    /**
     * Synchronized methods lock the singleton, so stopInventory, the buffer reads and location
     * start and stop are serialized against one another through this wrapper. Unsynchronized
     * methods such as startInventoryTag are outside that exclusion.
     */
    @Override
    public synchronized boolean stopInventory() {
        return delegate.stopInventory();
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        return delegate.setFrequencyMode(mode);
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return delegate.inventorySingleTag();
    }

    @Override
    public boolean killTag(String accessPwd, int killPasswordAddr, int killPasswordLen, int timeout, String password) {
        return delegate.killTag(accessPwd, killPasswordAddr, killPasswordLen, timeout, password);
    }

    @Override
    public boolean lockMem(String accessPwd, int memBank, int lockType, int timeout, String password, String defValue) {
        return delegate.lockMem(accessPwd, memBank, lockType, timeout, password, defValue);
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockBanks, int timeout) {
        return delegate.generateLockCode(lockBanks, timeout);
    }

    /**
     * Takes the same lock as stopInventory, so a buffer read through this object never overlaps a
     * stop issued through it.
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        return delegate.readTagFromBuffer();
    }

    @Override
    public synchronized List<UHFTAGInfo> readTagFromBufferList() {
        return delegate.readTagFromBufferList();
    }

    /**
     * Kept as a plain forwarder to the deprecated delegate method, under the same lock as the
     * other buffer reads.
     */
    @Override
    @Deprecated
    public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return delegate.readTagFromBufferList_EpcTidUser();
    }

    @Override
    public int getPower() {
        // Returns the delegate's int as is; this class defines no error value of its own.
        return delegate.getPower();
    }

    @Override
    public boolean setPower(int power) {
        return delegate.setPower(power);
    }

    @Override
    public boolean setPwm(int workTime, int waitTime) {
        return delegate.setPwm(workTime, waitTime);
    }

    @Override
    public int[] getPwm() {
        return delegate.getPwm();
    }

    @Override
    public boolean setGen2(Gen2Entity gen2) {
        return delegate.setGen2(gen2);
    }

    @Override
    public Gen2Entity getGen2() {
        return delegate.getGen2();
    }

    @Override
    public boolean setRFLink(int mode) {
        return delegate.setRFLink(mode);
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return delegate.deleteAllTagToFlash();
    }

    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        return delegate.getTagDataFromFlash();
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return delegate.getNewTagTotalFromFlash();
    }

    @Override
    public int getAllTagTotalFromFlash() {
        return delegate.getAllTagTotalFromFlash();
    }

    @Override
    public String readData(String pwd, int bank, int addr, int count) {
        return delegate.readData(pwd, bank, addr, count);
    }

    @Override
    public boolean writeData(String pwd, int bank, int addr, int count, String rdata) {
        return delegate.writeData(pwd, bank, addr, count, rdata);
    }

    @Override
    public void connect(String address) {
        // The only method here that does not call the delegate directly. It runs BluetoothReader's
        // connect, and that superclass was handed the delegate through setIBluetoothReader in the
        // constructor.
        super.connect(address);
    }

    @Override
    public boolean setTagFocus(boolean enable) {
        return delegate.setTagFocus(enable);
    }

    @Override
    public boolean setFastID(boolean enable) {
        return delegate.setFastID(enable);
    }

    @Override
    public boolean setCW(int flag) {
        return delegate.setCW(flag);
    }

    @Override
    public int getCW() {
        return delegate.getCW();
    }

    @Override
    public int getTemperature() {
        return delegate.getTemperature();
    }

    @Override
    public int getFrequencyMode() {
        return delegate.getFrequencyMode();
    }

    @Override
    public int getProtocol() {
        return delegate.getProtocol();
    }

    @Override
    public boolean setProtocol(int protocol) {
        return delegate.setProtocol(protocol);
    }

    @Override
    public int getRFLink() {
        return delegate.getRFLink();
    }

    @Override
    public boolean isWorking() {
        return delegate.isWorking();
    }

    @Override
    public boolean setFreHop(float frequency) {
        return delegate.setFreHop(frequency);
    }

    @Override
    public boolean blockWriteData(String filterEpc, int filterbank, int filterstart, int filtercnt, String filterdata, int bank, int start, int cnt, String psd) {
        return delegate.blockWriteData(filterEpc, filterbank, filterstart, filtercnt, filterdata, bank, start, cnt, psd);
    }

    @Override
    public boolean setFilter(int bank, int start, int len, String data) {
        return delegate.setFilter(bank, start, len, data);
    }

    @Override
    public boolean setEPCMode() {
        return delegate.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return delegate.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int wordCount) {
        return delegate.setEPCAndTIDUserMode(startAddr, wordCount);
    }

    @Override
    public boolean uhfStartUpdate() {
        // uhfStartUpdate, uhfUpdating and uhfStopUpdate are independent forwards; this class keeps
        // no update state and imposes no order on them.
        return delegate.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        return delegate.uhfUpdating(data);
    }

    @Override
    public boolean uhfStopUpdate() {
        return delegate.uhfStopUpdate();
    }

    @Override
    public boolean uhfJump2Boot() {
        return delegate.uhfJump2Boot();
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return delegate.getEPCAndTIDUserMode();
    }

    @Override
    public boolean setReaderAwaitSleepTime(int s) {
        return delegate.setReaderAwaitSleepTime(s);
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return delegate.getReaderAwaitSleepTime();
    }

    @Override
    public synchronized boolean startLocation(Context context, String epc, int match, int timeout, IUHFLocationCallback callback) {
        // Holds the singleton lock while the delegate starts location. stopLocation takes the same
        // lock, so the two calls are serialized through this wrapper.
        return delegate.startLocation(context, epc, match, timeout, callback);
    }

    @Override
    public synchronized boolean stopLocation() {
        return delegate.stopLocation();
    }

    @Override
    public void setSupportRssi(boolean supportRssi) {
        // Returns nothing, so the caller cannot learn here whether the delegate accepted the
        // setting.
        delegate.setSupportRssi(supportRssi);
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return delegate.uhfJump2BootSTM32();
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCount) {
        return delegate.eraseData(accessPwd, memBank, startAddr, wordCount);
    }

    @Override
    public boolean killTag(String password) {
        return delegate.killTag(password);
    }

    @Override
    public boolean lockMem(String accessPwd, String password) {
        return delegate.lockMem(accessPwd, password);
    }

    @Override
    public boolean uhfBlockPermalock(String operationType, int filterMemBank, int filterWordStart, int filterWordCount, String filterWordData, int blockSize, int blockCount, int eLockAddr, int eLockWordCount, byte[] elockByteData) {
        return delegate.uhfBlockPermalock(operationType, filterMemBank, filterWordStart, filterWordCount, filterWordData, blockSize, blockCount, eLockAddr, eLockWordCount, elockByteData);
    }

    @Override
    public boolean eraseData(String accessPwd, int memBank, int startAddr, int wordCount, String password, int timeout, int procedure, int verifyPasswordMode) {
        return delegate.eraseData(accessPwd, memBank, startAddr, wordCount, password, timeout, procedure, verifyPasswordMode);
    }

    @Override
    public boolean uhfJump2Boot(int uhfType) {
        return delegate.uhfJump2Boot(uhfType);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String data) {
        return delegate.writeDataToEpc(accessPwd, data);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, int memBank, int startAddr, int wordCount, String psd, String data) {
        return delegate.writeDataToEpc(accessPwd, memBank, startAddr, wordCount, psd, data);
    }

    @Override
    public String readData(String ap, int mb, int sa, int wc, String pwd, int pt, int pl, int upm) {
        // The short parameter names pass in the same order to the delegate's eight-argument
        // readData.
        return delegate.readData(ap, mb, sa, wc, pwd, pt, pl, upm);
    }
}
