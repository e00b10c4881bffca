/*
 * Presents one Bluetooth UHF reader behind IUhfBle and forwards nearly every call to a delegate,
 * which is either the UhfBleN52 or the UhfBleN51 singleton. connect passes a
 * ConnectionStatusForwarder to FrameParser. On CONNECTED it clears the cached mainboard version,
 * waits a second and posts message 0 to the main-looper handler built by init. That handler picks
 * the delegate from the BLE hardware version, marks the reader CONNECTED and notifies the user
 * callback, so init must run before connect for that path to exist. startInventoryTag may switch
 * the delegate again from the mainboard version, which it reads once per connection. Bytes move
 * through BleDataAdapter: sends go to FrameParser, and received frames reach the listener the
 * delegate registered on it.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFRadarLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.team.qcom.ble.UhfBleN51;
import com.rscja.team.qcom.ble.UhfBleN52;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.List;

/**
 * Gated calls return false, -1 or null instead of reaching the delegate whenever connectionStatus
 * is not CONNECTED; isWorking, setInventoryCallback, setSupportRssi and the location methods skip
 * that check.
 */
public class UhfBleReader extends FrameParser implements IUhfBle {


    /**
     * The handler compares msg.what with the literal 0, so this value and that check must stay
     * equal.
     */
    private final int msgConnected = 0;
    private final String tag = "DeviceAPI_BLE";


    /**
     * One reader per process, created by getInstance; the constructor is private.
     */
    private static UhfBleReader instance = null;
    private BleDataAdapter bleData = null;
    /**
     * Only the most recently started controller is kept here, so stopLocation reaches only that
     * one.
     */
    LocationController locationTask = null;
    /**
     * Same arrangement as locationTask, used by startRadarLocation and stopRadarLocation.
     */
    RadarLocationController radarLocationTask = null;
    private Context context;
    /**
     * Starts as UhfBleN52 and is replaced only by useDefaultBle and useAlternateBle; every gated
     * call is sent to whichever object is here at call time.
     */
    private IUhfBle delegate;

    /**
     * Set to CONNECTED only by the handler's message 0, or directly by the forwarder when no
     * handler exists; any other status from the forwarder overwrites it at once.
     */
    private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    /**
     * The data-change listener goes on FrameParser before the adapter is handed to N52, so frames
     * arriving after setup have a path to the delegate's listener.
     */
    private UhfBleReader() {
        delegate = UhfBleN52.getInstance();
        bleData = new BleDataAdapter();
        setOnDataChangeListener(new DataChangeForwarder());
        UhfBleN52.getInstance().setBluetoothData(bleData);
    }
    /**
     * Passes every byte array FrameParser receives to the listener registered on bleData; when no
     * listener is registered, the data is dropped.
     */
    class DataChangeForwarder implements BluetoothReader.OnDataChangeListener {

        @Override
        public void receive(byte[] data) {
            if (bleData != null && bleData.listener != null) {
                bleData.listener.receive(data);
            }
        }
    }

    /**
     * Both null checks run inside the class lock, so each call takes the lock; the first call
     * builds the reader and later calls return that same object.
     */
    public static UhfBleReader getInstance() {
        synchronized (UhfBleReader.class) {
            if (instance == null) {
                synchronized (UhfBleReader.class) {
                    if (instance == null) {
                        instance = new UhfBleReader();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The IBluetoothData channel the delegates use: outgoing bytes go through this reader's
     * FrameParser methods, and incoming bytes arrive through listener.
     */
    class BleDataAdapter implements IBluetoothData {
        private boolean connected = false;
        /**
         * The cached mainboard version numbers, for example {2, 10}. The forwarder sets this to
         * null on each CONNECTED, and selectBleImplementation fills it in.
         */
        private int[] mainboardVersion;
        /**
         * Registered by the current delegate. useAlternateBle sets it to null before handing the
         * adapter to N51.
         */
        OnBleDataChangeListener listener = null;

        @Override
        public boolean send(final byte[] data) {
            // Sends through FrameParser's sendData and returns its success flag unchanged.
            return UhfBleReader.this.sendData(data);
        }

        @Override
        public void setOnBleDataChangeListener(OnBleDataChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public int[] getMainboardVersion() {
            return mainboardVersion;
        }

        @Override
        public byte[] sendAndReceive(byte[] data, int timeout) {
            // Sends and waits up to timeout for a reply, using FrameParser's sendAndReceiveData.
            return UhfBleReader.this.sendAndReceiveData(data,timeout);
        }
    }



    /**
     * Stays null until init has run with a non-null context; the forwarder posts to it only when
     * it exists.
     */
    Handler handler = null;

    @Override
    public boolean init(Context context) {
        // A null context returns false before any handler is built. Otherwise the handler is built
        // first and super.init's result is returned, so the handler exists even if that call
        // fails.
        if (context == null) {
            return false;
        }

        // Message 0 runs on the main looper: it reads the BLE hardware version, picks the
        // implementation from it, then marks the reader connected and reports CONNECTED to the
        // user callback.
        this.handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The elapsed milliseconds of the hardware-version query are logged, measured
                    // on the main looper thread where this runs.
                    long start = SystemClock.uptimeMillis();

                    String bleH = getBleHardwareVersion();

                    long end = SystemClock.uptimeMillis();
                    LogUtility_qcom.myLogV(tag, "time=" + (end-start));

                    LogUtility_qcom.myLogV(tag, "bleH==" + bleH);
                    // Only the exact string "nRF52832" selects N52. A null or any other reply
                    // selects N51, and equals on the literal is safe with null.
                    if ("nRF52832".equals(bleH)) {
                        useDefaultBle();
                    }else {
                        useAlternateBle();
                    }

                    // CONNECTED is set only after the delegate is chosen, so gated calls made
                    // during selection still return their failure values.
                    connectionStatus = ConnectionStatus.CONNECTED;
                    if (statusCallback != null) {
                        statusCallback.getStatus(ConnectionStatus.CONNECTED, msg.obj);
                    }
                }
            }
        };

        return super.init(context);
    }

    /**
     * Switches to N51 only when it is not already current. Clearing the adapter's listener first
     * stops frames from going to the listener the previous delegate registered.
     */
    private void useAlternateBle() {
        LogUtility_qcom.myLogDebug(tag, "RFIDWithUHFBLEN51");

        if (!(delegate instanceof UhfBleN51)) {
            LogUtility_qcom.myLogDebug(tag, "RFIDWithUHFBLEN51++++");
            delegate = UhfBleN51.getInstance();
            bleData.setOnBleDataChangeListener(null);
            UhfBleN51.getInstance().setBluetoothData(bleData);
        }
    }

    /**
     * The reverse switch to N52; unlike useAlternateBle it does not clear the adapter's listener
     * before handing the adapter over.
     */
    private void useDefaultBle() {
        LogUtility_qcom.myLogV(tag, "RFIDWithUHFBLEN52");

        if (!(delegate instanceof UhfBleN52)) {
            LogUtility_qcom.myLogV(tag, "RFIDWithUHFBLEN52++++");
            delegate = UhfBleN52.getInstance();
            UhfBleN52.getInstance().setBluetoothData(bleData);
        }
    }


    /**
     * The caller's connection callback. connect(address) leaves it unchanged, so an earlier
     * callback stays active.
     */
    ConnectionStatusCallback<Object> statusCallback = null;

    @Override
    public void connect(String address) {
        // A new forwarder wraps each connection, and statusCallback is kept from before.
        super.connect(address, new ConnectionStatusForwarder());
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> statusCallback) {
        // Stored before connecting, so the forwarder can report every status of this attempt to
        // this callback.
        this.statusCallback = statusCallback;
        super.connect(address, new ConnectionStatusForwarder());
    }



    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionStatusCallback) {
        // Replaces the callback without touching the connection; it applies to the next status
        // reported.
        this.statusCallback = connectionStatusCallback;
    }

    /**
     * Receives raw statuses from FrameParser and decides whether to report them now or defer
     * CONNECTED to the handler.
     */
    class ConnectionStatusForwarder implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(ConnectionStatus connectionStatus, Object device) {
            LogUtility_qcom.myLogDebug(tag, "getStatus status=" + connectionStatus);

            if (connectionStatus == ConnectionStatus.CONNECTED) {
                // Clearing the cache makes the next startInventoryTag read the mainboard version
                // again, so each new connection picks its delegate afresh.
                bleData.mainboardVersion = null;
                // Waits one second on the thread that delivers the status before anything is
                // posted or reported.
                SystemClock.sleep(1000);
                // Once initialised, message 0 picks the board and reports CONNECTED on the main looper.
                if (handler != null) {
                    handler.obtainMessage(msgConnected, device).sendToTarget();
                    // On this path CONNECTED reaches the caller only through the handler, and the
                    // delegate's own status callback is not called with CONNECTED.
                    return;
                }
            }


            // All other statuses, and CONNECTED when init never built a handler, update the gate
            // immediately, so the next gated call sees them.
            UhfBleReader.this.connectionStatus = connectionStatus;
            if (statusCallback != null) {
                statusCallback.getStatus(connectionStatus, device);
            }
            // The delegate is told the status only if it implements ConnectionStatusCallback; the
            // cast is unchecked.
            if (delegate instanceof ConnectionStatusCallback) {
                ((ConnectionStatusCallback<Object>) delegate).getStatus(connectionStatus, device);
            }
        }
    }


    /* Settings */
    @Override
    public boolean setRFLink(int link) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setRFLink(link);
    }

    @Override
    public int getRFLink() {
        // Getters that return int report -1 when not connected, and getters that return objects
        // report null.
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getRFLink();
    }

    @Override
    public boolean setEPCMode() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setEPCMode();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int startAddr, int len) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setEPCAndTIDUserMode(startAddr, len);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.getEPCAndTIDUserMode();
    }


    @Override
    public boolean setProtocol(int protocol) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setProtocol(protocol);
    }

    @Override
    public int getProtocol() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getProtocol();
    }

    @Override
    public boolean setCW(int level) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setCW(level);
    }

    @Override
    public int getCW() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getCW();
    }

    @Override
    public boolean setPower(int power) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setPower(power);
    }

    @Override
    public int getPower() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getPower();
    }

    @Override
    public int getTemperature() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getTemperature();
    }

    @Override
    public boolean setFreHop(float frq) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setFreHop(frq);
    }

    @Override
    public String getVersion() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.getVersion();
    }

    @Override
    public boolean setFrequencyMode(int area) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setFrequencyMode(area);
    }

    @Override
    public int getFrequencyMode() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getFrequencyMode();
    }

    /* EPC */
    @Override
    public boolean setFilter(int membank, int address, int contentLength, String content) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setFilter(membank, address, contentLength, content);
    }

    /* Tag */

    @Override
    public boolean setFastID(boolean st) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setFastID(st);
    }

    @Override
    public boolean isWorking() {
        // Not gated, so it queries the delegate even while disconnected; startInventoryTag relies
        // on it to refuse a second start.
        return delegate.isWorking();
    }

    /**
     * Handed to the delegate, which passes each tag of a running inventory to it instead of the buffer.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        // Not gated by connection status; the callback is registered on whichever delegate is
        // current when this is called.
        delegate.setInventoryCallback(callback);
    }

    @Override
    public boolean startInventoryTag() {
        // The steps run in order: connection gate, refusal if an inventory is already running
        // (logged as an error), delegate selection, then start on the selected delegate.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        if (isWorking()) {
            LogUtility_qcom.myLogErr(tag, "正在盘点中!");
            return false;
        }

        // Runs before the start so the inventory begins on the implementation that matches the
        // mainboard; it does nothing once the version is cached.
        selectBleImplementation();

        return delegate.startInventoryTag();
    }

    // Reads the mainboard version once and picks the matching BLE implementation
    private void selectBleImplementation() {

        if (bleData.mainboardVersion == null) {
            // While probing, each reply is waited for with a shorter 300 ms timeout; with three
            // attempts, a silent board costs about 0.9 s before the fallback applies.
            this.receiveTimeout = 300;
            for (int i = 0; i < 3; i++) {
                String version = getSTM32Version();

                LogUtility_qcom.myLogV(tag, "adapterBle version=" + version);
                // An attempt with no reply, or an empty reply, moves on to the next of the three
                // attempts.
                if (version == null || version.length() <= 0) {
                    continue;
                }
                // A reply such as "V2.10" becomes "2.10" after lower-casing and dropping every
                // 'v', then splits into {2, 10}; a reply with a part that is not a whole number
                // is skipped and the next attempt runs.
                String[] data = version.toLowerCase().replace("v", "").split("\\.");
                LogUtility_qcom.myLogV(tag, "adapterBle data=" + data);
                if (data.length <= 0) {
                    continue;
                }
                // The array is only stored once every part parses, so a null or empty reply
                // leaves the cache null and the next attempt runs.
                int[] parsed = new int[data.length];
                try {
                    for (int j = 0; j < data.length; j++) {
                        parsed[j] = Integer.parseInt(data[j]);
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
                // The version is cached only here, and the loop ends on the first reply that
                // parses fully.
                bleData.mainboardVersion = parsed;
                break;
            }

            // The normal 1000 ms timeout is restored whether or not any attempt succeeded.
            this.receiveTimeout = 1000;

            // Selection rules: major version 2 with minor 7–13 or 20–29 selects N52, and any other
            // parsed version selects N51. For example, {2, 10} selects N52 while {2, 15} and {3,
            // 0} select N51; when no attempt parsed, N52 is used.
            int[] mainboarVersion = bleData.mainboardVersion;
            if (mainboarVersion != null) {
                if (mainboarVersion[0] == 2) {
                    if ((mainboarVersion[1] >= 7 && mainboarVersion[1] <= 13) || (mainboarVersion[1] >= 20 && mainboarVersion[1] <= 29)) {
                        if (mainboarVersion[1] == 8) {
                            // Minor 8 is the exception: this gated getVersion asks the current
                            // delegate, and a reply starting "V4." selects N51 instead. The gate
                            // passes because startInventoryTag has already checked the connection.
                            String version = getVersion();
                            if (version != null && version.startsWith("V4.")) {
                                useAlternateBle();
                                return;
                            }
                        }
                        useDefaultBle();
                    } else {
                        useAlternateBle();
                    }
                } else {
                    useAlternateBle();
                }
            } else {
                useDefaultBle();
            }
        }
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.inventorySingleTag();
    }

    @Override
    public synchronized boolean stopInventory() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.stopInventory();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.readTagFromBuffer();
    }

    @Override
    public synchronized List<UHFTAGInfo> readTagFromBufferList() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.readTagFromBufferList();
    }

    @Override
    @Deprecated
    public synchronized List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.readTagFromBufferList_EpcTidUser();
    }

    @Override
    public int[] getPwm() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.getPwm();
    }

    @Override
    public boolean setPwm(int max, int min) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setPwm(max, min);
    }


    /* Read and write */
    @Override
    public String readData(String accessPassword, int memBank, int address, int len) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.readData(accessPassword, memBank, address, len);
    }

    @Override
    public String readData(String accessPassword, int memBank, int address, int len, String epc, int filterBank, int filterAddress, int filterLength) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.readData(accessPassword, memBank, address, len, epc, filterBank, filterAddress, filterLength);
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int address, int len, String wdata) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.writeData(accessPassword, memBank, address, len, wdata);
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int address, int len, String wdata, int writeType, int filterBank, int filterAddress, String filterData) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.writeData(accessPassword, memBank, address, len, wdata, writeType, filterBank, filterAddress, filterData);
    }


    @Override
    public boolean killTag(String accessPassword) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.killTag(accessPassword);
    }

    @Override
    public boolean killTag(String accessPassword, int epcBank, int epcStartAddress, int epcLength, String epcData) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.killTag(accessPassword, epcBank, epcStartAddress, epcLength, epcData);
    }

    @Override
    public boolean lockMem(String accessPassword, int lockBank, int lockType, int filterBank, String filterData, String lockPassword) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.lockMem(accessPassword, lockBank, lockType, filterBank, filterData, lockPassword);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockModeSet) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.lockMem(accessPassword, lockModeSet);
    }

    @Override
    public String generateLockCode(ArrayList<Integer> config, int sc) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.generateLockCode(config, sc);
    }


    @Override
    public boolean eraseData(String accessPassword, int memBank, int startAddress, int len) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.eraseData(accessPassword, memBank, startAddress, len);
    }

    @Override
    public boolean eraseData(String accessPassword, int filterBank, int filterAddress, int filterLength, String filterData, int memBank, int startAddress, int len) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.eraseData(accessPassword, filterBank, filterAddress, filterLength, filterData, memBank, startAddress, len);
    }

    /* 定位 */
    @Override
    public synchronized boolean startLocation(Context context, String targetEpc, int membank, int timeout, IUHFLocationCallback locationCallback) {
        boolean result;
        this.locationTask = new LocationController(context, this);
        result = locationTask.startLocation2(targetEpc, membank, timeout, locationCallback);
        return result;
    }

    @Override
    public synchronized boolean stopLocation() {
        // Returns true even when no location was ever started.
        if (locationTask != null) {
            locationTask.stopLocation();
        }
        return true;
    }

    /**
     * Unlike startLocation this is neither synchronized nor gated. It replaces radarLocationTask
     * the same way and returns startRadarLocation2's result.
     */
    public boolean startRadarLocation(Context context, String targetEpc, int membank, int timeout, IUHFRadarLocationCallback locationCallback) {
        radarLocationTask = new RadarLocationController(context, this);
        if (radarLocationTask.startRadarLocation2(targetEpc, membank, timeout, locationCallback)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean stopRadarLocation() {
        // Always returns true; it stops only the controller started most recently.
        if (radarLocationTask != null) {
            radarLocationTask.stopRadarLocation();
        }
        return true;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int memBank, int startAddress, int dataLength, String data, String saveAreaBank) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.writeDataToEpc(accessPassword, memBank, startAddress, dataLength, data, saveAreaBank);
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, String writeToEpcRes) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }

        return delegate.writeDataToEpc(accessPassword, writeToEpcRes);
    }

    @Override
    public boolean blockWriteData(String accessPassword,
                                  int memBank, int startAddress, int dataLength, String data,
                                  int filterBank, int filterAddress, int filterLength, String filterData) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.blockWriteData(accessPassword, memBank, startAddress, dataLength, data, filterBank, filterAddress, filterLength, filterData);
    }

    @Override
    public boolean uhfBlockPermalock(String accessPassword, int memBank, int blockPtr, int blockRange, String maskData, int filterBank, int filterAddress, int filterLength, int isErase, byte[] lockCode) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfBlockPermalock(accessPassword, memBank, blockPtr, blockRange, maskData, filterBank, filterAddress, filterLength, isErase, lockCode);
    }


    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.getTagDataFromFlash();
    }

    @Override
    public boolean deleteAllTagToFlash() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.deleteAllTagToFlash();
    }

    @Override
    public int getAllTagTotalFromFlash() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getAllTagTotalFromFlash();
    }

    @Override
    public int getNewTagTotalFromFlash() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getNewTagTotalFromFlash();
    }

    @Override
    public int getReaderAwaitSleepTime() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return -1;
        }
        return delegate.getReaderAwaitSleepTime();
    }

    @Override
    public boolean setReaderAwaitSleepTime(int time) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setReaderAwaitSleepTime(time);
    }

    @Override
    public boolean uhfJump2Boot() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfJump2Boot();
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfJump2BootSTM32();
    }

    @Override
    public boolean uhfStartUpdate() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfStartUpdate();
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfUpdating(data);
    }

    @Override
    public boolean uhfStopUpdate() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfStopUpdate();
    }

    @Override
    public void setSupportRssi(boolean supportRssi) {
        // Not gated; the flag is set on whichever delegate is current at call time.
        delegate.setSupportRssi(supportRssi);
    }

    @Override
    public boolean uhfJump2Boot(int mode) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.uhfJump2Boot(mode);
    }

    @Override
    public boolean setGen2(Gen2Entity data) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setGen2(data);
    }

    @Override
    public Gen2Entity getGen2() {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return null;
        }
        return delegate.getGen2();
    }

    @Override
    public boolean setTagFocus(boolean st) {
        if (this.connectionStatus != ConnectionStatus.CONNECTED) {
            return false;
        }
        return delegate.setTagFocus(st);
    }


}
