/*
 * Drives a UHF RFID reader module through the native DeviceAPI singleton and turns its raw char
 * and byte replies into strings, numbers and UHFTAGInfo objects. Power-up takes one of two paths:
 * Module.powerOn with a stored Context after setPowerOnBySystem, or UHFInit by device name. After
 * that, init opens the UART and sets the powerOn and connection state. Inventory and location run
 * on background threads that read the shared receiveBuffer while the working flag is true. They
 * post results to a LocationHandler on the main looper, which calls the registered inventory or
 * location callback. tidLength and reservedMode, set by the mode setters, control how every tag
 * parser splits the TID block into TID, user and reserved fields.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHandheldRFID;
import com.rscja.deviceapi.interfaces.ISingleAntenna;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.NumberUtility;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class UhfReaderQcom extends UhfBase implements IUHF, IUHFOfAndroidUart, ISingleAntenna, IHandheldRFID {

    /**
     * Log tag shared by every Log call in this class.
     */
    private final static String TAG = StringUtility.TAG_PREFIX + "UHF";

    /**
     * Lazily created single instance, returned by getSharedInstance.
     */
    private static UhfReaderQcom instance = null;

    /**
     * Number of 16-bit words of the TID block reported as TID. The parsers take tidLength * 2
     * bytes as TID and any bytes after that as user data. The default 6 gives 12 TID bytes.
     */
    protected int tidLength = 6;

    /**
     * When true, the parsers move the user part to reserved and the TID part to user, and set TID
     * to null. Only setEPCAndUserReservedModeEx turns it on, with word address 3.
     */
    private boolean reservedMode = false;

    /**
     * Turns on the extra Gen2 and permalock logging; it starts from StringUtility.DEBUG.
     */
    private boolean logEnabled = StringUtility.DEBUG;

    /**
     * Scratch buffer shared by readTagFromBuffer and LocationThread.readLocationValue. Each caller
     * zeroes it and then fills it from UHFGetReceived_EX2, so both read it only while holding this
     * object's monitor.
     */
    private byte[] receiveBuffer = new byte[512];

    /**
     * Last status passed to setConnectStatus, returned by getConnectStatus.
     */
    private ConnectionStatus connectStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Optional listener that setConnectStatus notifies before it stores the new status.
     */
    private ConnectionStatusCallback<Object> connectStatusCallback = null;
    /**
     * Selects the Module power path in powerOn and powerOff. setPowerOnBySystem sets it, and
     * powerOff clears it, so setPowerOnBySystem has to be called again before each init that
     * should use that path.
     */
    private boolean systemPowered = false;
    /**
     * Context used for Module power calls, set by setPowerOnBySystem or init(Context). It can stay
     * null when the UHFInit path is used.
     */
    protected android.content.Context context = null;

    /**
     * Loop condition for InventoryThread and LocationThread. Clearing it makes both threads leave
     * their loops after the current read.
     */
    private boolean working = false;

    /**
     * Supplies the UART path and device name used to power up and open the module.
     */
    protected DeviceConfiguration_qcom deviceConfiguration;

    /**
     * Set by setPowerOn once init succeeds, and cleared by powerOff. free, stopInventory,
     * getVersion and getHardwareVersion check it before they touch the module.
     */
    protected boolean powerOn;


    /**
     * Boot mode last requested through uhfJump2Boot. uhfUpdating pads or truncates its frame to 64
     * bytes unless this is 3.
     */
    int bootState = 1;

    /**
     * Starts powered off and loads the UHF device configuration; a ConfigurationException from the
     * builder passes on to getSharedInstance.
     */
    protected UhfReaderQcom() throws ConfigurationException {
        powerOn = false;
        deviceConfiguration = DeviceConfiguration_qcom
                .builderUHFConfiguration();
    }

    /**
     * Created and started by startLocation, then dropped by stopInventory, stopLocation or free.
     * The thread itself ends on its own once working is cleared.
     */
    private LocationThread locationThread = null;
    /**
     * Started by startInventoryTag only when an inventory callback is registered, and dropped when
     * inventory stops or the reader is freed.
     */
    private InventoryThread inventoryThread = null;
    /**
     * Main-looper handler that turns messages from both threads into callback calls. It is created
     * on first use and kept afterwards.
     */
    private LocationHandler locationHandler = null;
    private IUHFLocationCallback locationCallback = null;

    private int locationValue = 0;

    /**
     * Receives each tag posted by InventoryThread, called on the main thread.
     */
    private IUHFInventoryCallback inventoryCallback = null;

    /**
     * Maps a negative RSSI-style reading to a 1..100 strength by adding 80, multiplying by 2.25,
     * rounding with NumberUtility and clamping. Example: -60 becomes 20, then 45, which is
     * returned as 45. -30 gives 112.5 and is clamped to 100, and -80 gives 0 and is raised to 1.
     */
    private int getValue(float dist) {
        dist += 100;
        dist -= 20;
        dist = (float) (dist * 2.25);
        dist = NumberUtility.round(2, dist);
        if (dist > 100) {
            dist = 100;
        } else if (dist < 1) {
            dist = 1;
        }
        return (int) dist;
    }

    /**
     * Adds a model prefix to a version string that starts with 'V' followed by '3', '5' or '7',
     * dropping the leading 'V' from v. Example: "V5.1.2" becomes "E510_V5.1.2". Any other first
     * two characters return v unchanged.
     */
    private String makeVersion(char[] arrs, String v) {
        Log.e(TAG, "getHardwareType() v:" + v + " arrs[0]=" + arrs[0] + "  arrs[1]=" + arrs[1]);
        if (arrs[0] == 'V') {
            switch (arrs[1]) {
                case '3':
                    v = "E310_V" + v.substring(1, v.length());
                    break;

                case '5':
                    v = "E510_V" + v.substring(1, v.length());
                    break;

                case '7':
                    v = "E710_V" + v.substring(1, v.length());
                    break;
            }
        }
        return v;
    }

    /**
     * Builds "E<n>10_V<a>.<b>.<c>" from three numeric digits, where the model number repeats
     * arrs0. Example: 5, 1, 2 gives "E510_V5.1.2". For arrs0 values other than 3, 5 or 7 the
     * result is the empty string.
     */
    private String makeVersion1(int arrs0, int arrs1, int arrs2) {
        String v = "";
        switch (arrs0) {
            case 3:
                v = "E310_V" + arrs0 + "." + arrs1 + "." + arrs2;
                break;

            case 5:
                v = "E510_V" + arrs0 + "." + arrs1 + "." + arrs2;
                break;

            case 7:
                v = "E710_V" + arrs0 + "." + arrs1 + "." + arrs2;
                break;
        }
        Log.e(TAG, "makeVersion1：" + v);

        return v;
    }

    /**
     * The release mirrors the power path that was chosen: Module.powerOff when system-powered,
     * otherwise UHFFree by device name. In both cases it then clears powerOn, reports DISCONNECTED
     * and resets systemPowered. It returns true even when the underlying call fails.
     */
    private boolean powerOff() {

        if (systemPowered) {
            try {
                Module.getInstance().powerOff(context, 3);
            } catch (ConfigurationException e) {
            }
        } else {
            int result = getDeviceApi().UHFFree(this.deviceConfiguration.getDeviceName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }
        setPowerOn(false);

        setConnectStatus(ConnectionStatus.DISCONNECTED);
        systemPowered = false;
        return true;
    }

    /**
     * Reports CONNECTING first, then powers the module through Module with the stored context or
     * through UHFInit by device name. On the Module path, only an explicit false result reports
     * DISCONNECTED and returns false. If a ConfigurationException is caught, the method still
     * returns true.
     */
    private boolean powerOn() {
        setConnectStatus(ConnectionStatus.CONNECTING);

        if (systemPowered) {
            try {
                boolean b = Module.getInstance().powerOn(context, 3);
                if (!b) {
                    Log.e(TAG, "uhf PowerOn fail!");
                    setConnectStatus(ConnectionStatus.DISCONNECTED);
                    return false;
                }
            } catch (ConfigurationException e) {
            }
            return true;
        } else {
            int result = getDeviceApi().UHFInit(this.deviceConfiguration.getDeviceName());
            return result == 0;
        }

    }

    /**
     * Calls the listener before it updates the field, so a listener that reads getConnectStatus
     * during the callback still sees the old status.
     */
    private void setConnectStatus(ConnectionStatus status) {
        if (connectStatusCallback != null) {
            connectStatusCallback.getStatus(status, "UHF UART");
        }
        this.connectStatus = status;
    }

    private void setWorking(boolean workState) {
        this.working = workState;
    }

    /**
     * Checks the password and write data as hex and requires the filter to supply enough bytes for
     * filterLen bits. It then passes everything, including maskLen, to UHFBlockWriteData and
     * returns true only on result 0.
     */
    @Override
    public boolean blockWriteData(String accessPwd, int filterBank,
                                  int filterOffset, int filterLen, String filterData,
                                  int bank, int ptr, int maskLen, String wData) {

        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(wData) || !StringUtility.isHexNumberRex(wData)) {
            return false;
        }
        // A filter of filterLen bits needs ceil(filterLen / 8) bytes, that is twice as many hex
        // digits with spaces ignored. Example: 96 bits need 12 bytes, so at least 24 hex
        // characters. With no filter, a one-byte placeholder "00" and a length of 0 are sent.
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int dataLen = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < dataLen) {
                return false;
            }
        } else {
            filterData = "00";
            filterLen = 0;
        }

        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] fDataBuf = StringUtility.hexString2Chars(filterData);
        char[] wDataBuf = StringUtility.hexString2Chars(wData);

        int result = getDeviceApi().UHFBlockWriteData(accessPWD, (char) filterBank, filterOffset, filterLen, fDataBuf, (char) bank, ptr,
                maskLen, wDataBuf);
        return result == 0;
    }

    /**
     * Same validation and filter normalisation as the write path, then one UHFEraseDataEx call.
     * filterLen is narrowed to char, and only result 0 counts as success.
     */
    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterStartAddr,
                             int filterLen, String filterData, int bank, int offSet, int dataLen) {
        // 1.参数校验
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }

        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return false;
        }

        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        } else {
            filterData = "00";
            filterLen = 0;
        }
        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] dataBuf = StringUtility.hexString2Chars(filterData);

        // 3. 调用接口
        int result = getDeviceApi().UHFEraseDataEx(accessPWD, (char) filterBank, filterStartAddr, (char) filterLen, dataBuf, (char) bank,
                offSet, dataLen);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "eraseData() err :" + result);
        }
        return false;
    }

    /**
     * Only runs when powered on. It closes the UART and clears working so the reader threads end
     * their loops. It removes pending decay messages so no further location callbacks fire, and
     * finally releases power through powerOff.
     */
    @Override
    public synchronized boolean free() {
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return false;
        }

        getDeviceApi().UHFCloseAndDisconnect();
        setWorking(false);
        if (this.inventoryThread != null) {
            this.inventoryThread = null;
        }
        this.locationThread = null;

        if (locationHandler != null) {
            locationHandler.removeMessages(1);
        }
        return this.powerOff();
    }

    /**
     * Returns null for an empty list or a negative type. Any other type outside 0x10, 0x20, 0x30
     * and 0x40 throws, and a valid request is handed to LockCodeGenerator.
     */
    @Override
    public String generateLockCode(ArrayList<Integer> lockItems, int lockType) {
        if (lockItems == null || lockItems.size() == 0 || lockType < 0) {
            return null;
        }

        if (lockType != 0x10 && lockType != 0x20 && lockType != 0x30
                && lockType != 0x40) {
            throw new IllegalArgumentException("lockMode error");
        }

        return LockCodeGenerator.getSharedInstance()
                .generateLockCode(lockItems, lockType);
    }

    /**
     * rev[0] is the status byte and rev[1] the value. Any non-zero status returns -1.
     */
    @Override
    public synchronized int getCW() {
        char[] rev = getDeviceApi().UHFGetCW();
        if (rev[0] == 0) {
            return rev[1];
        }
        return -1;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return connectStatus;
    }

    /**
     * On success the mode is in rev[2]. User address and length are read from rev[3] and rev[4]
     * only when the mode is 2, and null is returned for a null reply or a failed status.
     */
    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        char[] rev = getDeviceApi().UHFGetEPCTIDUSERMode();
        if (rev == null) {
            return null;
        }
        if (rev[0] == 0) {
            InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
            builder.setMode(rev[2]);
            if (rev[2] == 2) {
                builder.setUserAddress(rev[3]);
                builder.setUserLength(rev[4]);
            }
            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    public int getErrCode() {
        return getDeviceApi().GetLastError();
    }

    /**
     * Converts the module's frequency code in rec[1] into this API's mode number. It is the
     * inverse of the table in setFrequencyMode, so a module code of 2 is returned as 4. Codes not
     * listed are returned unchanged, and a failed status gives -1.
     */
    @Override
    public synchronized int getFrequencyMode() {
        char[] rec = getDeviceApi().UHFGetFrequency_Ex();
        if (rec != null && rec[0] == 0) {
            char fre = 0;
            fre = rec[1];
            Log.e(TAG, "getFrequencyMode() freMode :" + (int) fre);
            switch (fre) {
                case 0:
                    fre = 2;
                    break;
                case 1:
                    fre = 1;
                    break;
                case 2:
                    fre = 4;
                    break;
                case 8:
                    fre = 51;
                    break;
                case 9:
                    fre = 52;
                    break;
                case 7:
                    fre = (char) 128;
                    break;
                case 6:
                    fre = 50;
                    break;
                case 5:
                    fre = 22;
                    break;
                case 4:
                    fre = 8;
                    break;
                default:
                    break;
            }
            return fre;
        } else {
            Log.e(TAG, "getFrequencyMode() err :" + (int) rec[0]);
            return -1;
        }
    }

    /**
     * Reads the Gen2 parameters and returns null when the status byte is non-zero.
     */
    @Override
    public Gen2Entity getGen2() {
        if (logEnabled) {
            Log.i(TAG, "GetGen2()=========");
        }
        Gen2Entity mGen2_c = null;

        char[] rev = getDeviceApi().GetGen2();

        if (rev[0] == 0) {
            if (logEnabled) {
                String result_data = String.valueOf((int) rev[0]);
                String leng_data = String.valueOf((int) rev[1]);
                String targetData = String.valueOf((int) rev[2]);
                String actionData = String.valueOf((int) rev[3]);
                String tData = String.valueOf((int) rev[4]);
                String qData = String.valueOf((int) rev[5]);
                String startQData = String.valueOf((int) rev[6]);
                String minQData = String.valueOf((int) rev[7]);
                String maxQData = String.valueOf((int) rev[8]);
                String drData = String.valueOf((int) rev[9]);
                String codingData = String.valueOf((int) rev[10]);
                String pData = String.valueOf((int) rev[11]);
                String selData = String.valueOf((int) rev[12]);
                String sessionData = String.valueOf((int) rev[13]);
                String gData = String.valueOf((int) rev[14]);
                String linkFreData = String.valueOf((int) rev[15]);
                Log.i(TAG, "result data[0]=" + result_data + "leng data[1]=" + leng_data + "target data[2]=" + targetData
                        + ",action data[3]=" + actionData + ",t data[4]=" + tData + ",q data[5]="
                        + qData + ",startQ data[6]=" + startQData + ",minQ data[7]=" + minQData + ",maxQ data[8]="
                        + maxQData + ",dr data[9]=" + drData + ",coding data[10]=" + codingData
                        + ", p data[11]=" + pData + ",Sel data[12]=" + selData + ",Session data[13]=" + sessionData
                        + ",g data[14]=" + gData + ",linkFrequency data[15]=" + linkFreData);
            }

            // rev[1] is the payload length and the payload starts at index 2. The 14 fields below
            // are taken in the same order that both setGen2 overloads send them, so a read
            // followed by a write keeps the values.
            char[] data = Arrays.copyOfRange(rev, 2, rev[1] + 2);

            mGen2_c = new Gen2Entity();
            mGen2_c.setSelectTarget(data[0]);
            mGen2_c.setSelectAction(data[1]);
            mGen2_c.setSelectTruncate(data[2]);
            mGen2_c.setQ(data[3]);
            mGen2_c.setStartQ(data[4]);
            mGen2_c.setMinQ(data[5]);
            mGen2_c.setMaxQ(data[6]);
            mGen2_c.setQueryDR(data[7]);
            mGen2_c.setQueryM(data[8]);
            mGen2_c.setQueryTRext(data[9]);
            mGen2_c.setQuerySel(data[10]);
            mGen2_c.setQuerySession(data[11]);
            mGen2_c.setQueryTarget(data[12]);
            mGen2_c.setLinkFrequency(data[13]);

        } else {
            if (logEnabled) {
                Log.i(TAG, "error=" + rev[0]);
            }
        }
        return mGen2_c;
    }

    /**
     * Returns null unless powered on. The reply holds a length in rev[1] followed by that many
     * characters from index 2.
     */
    @Override
    public String getHardwareVersion() {
        if (!isPowerOn()) {
            return null;
        }
        String v = null;
        char[] rev = getDeviceApi().UHFGetHardwareVersionType();
        if (rev != null && rev[0] == 0) {
            // If the last character is above '9', it is dropped from the string and its code minus
            // 48 is appended as a number. Example: length 4 with '1','.','0','A' gives "1.0" + 17,
            // which is "1.017".
            if (rev[rev[1] + 1] > '9') { // 字符---》ASCII码值
                char[] d = Arrays.copyOfRange(rev, 2, rev[1] + 1);
                v = new String(d);
                v += rev[rev[1] + 1] - 48;
            } else {
                char[] d = Arrays.copyOfRange(rev, 2, rev[1] + 2);
                v = new String(d);
            }
            return v;
        } else {
            Log.e(TAG, "getHardwareType() err:" + rev[0]);
        }
        return null;
    }

    /**
     * rec[1] holds the power value on status 0, and -1 is returned otherwise.
     */
    @Override
    public synchronized int getPower() {
        char[] rec = getDeviceApi().UHFGetPower();
        if (rec != null && rec[0] == 0) {
            return rec[1];
        } else {
            Log.e(TAG, "getPower() err :" + (int) rec[0]);
            return -1;
        }
    }

    /**
     * The protocol value is in rec[2], after the status and length bytes.
     */
    @Override
    public synchronized int getProtocol() {
        char[] rec = getDeviceApi().UHFGetProtocolType();
        if (rec[0] == 0) {
            return rec[2];
        }

        return -1;
    }

    /**
     * On success returns the two values at indices 1 and 2 as a new array, otherwise null.
     */
    @Override
    public synchronized int[] getPwm() {
        int[] rec = getDeviceApi().UHFGetPwm();
        if (rec != null && rec[0] == 0) {
            return Arrays.copyOfRange(rec, 1, 3);
        } else {
            Log.e(TAG, "getPwm() err :" + rec[0]);
            return null;
        }
    }

    /**
     * Returns {1, value} on success and {0, 0} on failure, so index 0 tells the caller whether
     * index 1 is valid.
     */
    public synchronized int[] getQTPara() {
        char[] rec = getDeviceApi().GetQTPara();
        int[] result = new int[2];
        result[0] = 0;
        result[1] = 0;
        if (rec != null && rec[0] == 0) {
            result[0] = 1;
            result[1] = rec[1];
            return result;
        } else {
            Log.e(TAG, "getQTPara() err :" + (int) rec[0]);
            return result;
        }
    }

    /**
     * Returns the link value in rec[1], or -1 when the status fails or the reply has no value
     * byte.
     */
    @Override
    public synchronized int getRFLink() {
        byte[] rec = getDeviceApi().UHFGetRFLink();
        if (rec != null && rec[0] == 0) {
            if (rec.length > 1) {
                return rec[1];
            } else {
                return -1;
            }
        } else {
            Log.e(TAG, "getRFLink() err :" + rec[0]);
            return -1;
        }
    }

    /**
     * Combines rev[1] and rev[2] into a 16-bit value through a hex string and divides it by 100
     * using integer division. A high byte of 240 or more is read as negative two's complement.
     * Example: 0xFF38 is 65336, and 65536 - 65336 = 200, which gives -2. 0x0A28 is 2600, which
     * gives 26.
     */
    @Override
    public synchronized int getTemperature() {
        char[] rev = getDeviceApi().GetTemperature();
        if (rev != null && rev[0] == 0) {
            if (rev[1] >= 240) {
                int internt = Integer.valueOf(
                        StringUtility.chars2HexString(
                                new char[]{rev[1], rev[2]}, 2), 16);
                return -((65536 - internt) / 100);
            } else {
                return (Integer.valueOf(StringUtility.chars2HexString(new char[]{
                        rev[1], rev[2]}, 2), 16) / 100);
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns null unless powered on. It takes the payload from index 2 with length rev[1] and
     * logs each character.
     */
    @Override
    public synchronized String getVersion() {
        if (!isPowerOn()) {
            return null;
        }
        char[] rev = getDeviceApi().UHFGetHwType();
        String v = null;
        if (rev != null && rev[0] == 0) {
            char[] dArrs = Arrays.copyOfRange(rev, 2, rev[1] + 2);
            Log.e(TAG, "result： " + Arrays.toString(dArrs));
            for (int i = 0; i < dArrs.length; i++) {
                char b = dArrs[i];
                Log.e(TAG, "数组索引第" + i + "位 int值:" + (int) b);
            }
            // If character 1, 3 or 5 is above '9', those three are treated as numeric digits
            // offset by 48 and formatted by makeVersion1. Otherwise the payload is taken as text
            // and given a model prefix by makeVersion.
            if (dArrs[1] > '9' || dArrs[3] > '9' || dArrs[5] > '9') {
                int dArrs0 = dArrs[1] - 48;
                int dArrs1 = dArrs[3] - 48;
                int dArrs2 = dArrs[5] - 48;
                v = makeVersion1(dArrs0, dArrs1, dArrs2);
                return v;

            } else {
                char[] d = Arrays.copyOfRange(rev, 2, rev[1] + 2);
                v = new String(d);
                v = makeVersion(d, v);
                return v;
            }
        } else {
            Log.e(TAG, "getHardwareType() err:" + rev[0]);
        }
        return null;
    }

    /**
     * Powers up, then opens the UART with UHFOpenAndConnect_Ex. A result of zero or more marks the
     * reader powered on and CONNECTED.
     */
    public synchronized boolean init() {
        if (this.powerOn()) {
            int result = getDeviceApi()
                    .UHFOpenAndConnect_Ex(deviceConfiguration.getUart());

            Log.i(TAG, "init() Uart = " + deviceConfiguration.getUart());

            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            }
            Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
            // For the four listed device names, a failed open is retried once with plain
            // UHFOpenAndConnect after closing. Other names, including the "unknown" set by
            // setUart, skip the retry.
            String DeviceName = this.deviceConfiguration.getDeviceName();
            if (DeviceName.equals(DeviceConfiguration_qcom.C4000_6577)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4000_6582)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4050_6582)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4050_8909)) {

                getDeviceApi().UHFCloseAndDisconnect();
                if (getDeviceApi().UHFOpenAndConnect(deviceConfiguration.getUart()) > -1) {
                    setPowerOn(true);
                    setConnectStatus(ConnectionStatus.CONNECTED);
                    return true;
                }
            }
            // Every failure path closes the UART and then releases power, so a failed init leaves
            // the reader DISCONNECTED with powerOn false.
            getDeviceApi().UHFCloseAndDisconnect();
        } else {
            Log.e(TAG, "init() err UHFInit result:" + -1);
        }
        powerOff();
        return false;
    }

    /**
     * Same sequence as init, except the first open uses UHFOpenAndConnect instead of the _Ex
     * variant.
     */
    @Override
    public synchronized boolean init_R2000() {
        if (this.powerOn()) {
            int result = getDeviceApi()
                    .UHFOpenAndConnect(deviceConfiguration.getUart());

            Log.i(TAG, "init() Uart = " + deviceConfiguration.getUart());

            if (result > -1) {
                setPowerOn(true);
                setConnectStatus(ConnectionStatus.CONNECTED);
                return true;
            }
            Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
            String DeviceName = this.deviceConfiguration.getDeviceName();
            if (DeviceName.equals(DeviceConfiguration_qcom.C4000_6577)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4000_6582)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4050_6582)
                    || DeviceName.equals(DeviceConfiguration_qcom.C4050_8909)) {

                getDeviceApi().UHFCloseAndDisconnect();
                if (getDeviceApi().UHFOpenAndConnect(deviceConfiguration.getUart()) > -1) {
                    setPowerOn(true);
                    setConnectStatus(ConnectionStatus.CONNECTED);
                    return true;
                }
            }
            getDeviceApi().UHFCloseAndDisconnect();
        } else {
            Log.e(TAG, "init() err UHFInit result:" + -1);
        }
        powerOff();
        return false;
    }

    /**
     * Parses a single-tag reply laid out as: rev[0] status, rev[3] PC+EPC length, PC at 4..5, EPC
     * up to epcLen, a two-byte big-endian TID length, TID bytes, two RSSI bytes, then one antenna
     * byte. Example: rev[3]=14 gives epcLen 18, so the EPC occupies 6..17, the TID length is at
     * 18..19 and the TID starts at 20. A TID length of 12 ends it at 32, with RSSI at 32..33 and
     * the antenna at 34.
     */
    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        char[] rev = getDeviceApi().UHFInventorySingleEPCTIDUSER();
        if (rev != null && rev[0] == 0) {
            // lenSum is the end of the valid data and is compared with the RSSI and antenna
            // offsets. The RSSI is read only if lenSum reaches the end of the RSSI field, and the
            // antenna only if lenSum reaches one byte past it.
            int lenSum = rev[1] << 8 | (rev[2] + 3);
            Log.i(TAG, "data =" + StringUtility.chars2HexString(rev, rev.length));
            UHFTAGInfo data = new UHFTAGInfo();
            int epcLen = rev[3] + 4;

            int tidLen = epcLen + 2;
            int tidLenSum = (int) ((rev[epcLen] << 8) | (rev[epcLen + 1])) + tidLen;
            int start = 0;
            int end = 0;
            int rssi = 0;
            int rssiEnd = 0;
            if (tidLenSum - tidLen > 0) {
                char[] tid = Arrays.copyOfRange(rev, tidLen, tidLenSum);

                // The first tidLength * 2 bytes are reported as TID and any bytes after them as
                // user data. Example: a 16-byte block with tidLength 6 gives 12 TID bytes and 4
                // user bytes.
                int userLength = tidLength * 2;
                if (tid.length > userLength) {
                    char[] user = Arrays.copyOfRange(tid, userLength, tid.length);
                    data.setUser(StringUtility.chars2HexString(user, user.length));
                }

                data.setTid(StringUtility.chars2HexString(tid, userLength));

                start = tidLenSum + 2;
                end = start + 1;
                if (lenSum >= start) {
                    if (lenSum >= end) {
                        rssi = start;
                        rssiEnd = end;
                    }
                } else {
                    start = 0;
                }
            } else {
                // With an empty TID block, RSSI and antenna follow straight after the two length
                // bytes.
                data.setTid("");

                tidLenSum = tidLen;
                start = tidLen + 2;
                end = start + 1;
                if (lenSum >= start) {
                    if (lenSum >= end) {
                        rssi = start;
                        rssiEnd = end;
                    }
                } else {
                    start = 0;
                }

            }

            char[] ANT = Arrays.copyOfRange(rev, rssi, rssiEnd);
            String RSSI = "";
            if (start > 0) {
                char[] mRSSI = Arrays.copyOfRange(rev, tidLenSum, start);
                RSSI = StringUtility.chars2HexString(mRSSI, mRSSI.length);
            }

            char[] PC = Arrays.copyOfRange(rev, 4, 6);
            char[] EPC = Arrays.copyOfRange(rev, 6, epcLen);

            if (rssiEnd > 0) {
                data.setAnt("" + (int) ANT[0]);
            }

            String mPC = StringUtility.chars2HexString(PC, PC.length);
            String mEPC = StringUtility.chars2HexString(EPC, EPC.length);

            String mRssi = "N/A";
            if (RSSI != null && RSSI.length() > 0) {
                // The two RSSI bytes are subtracted from 65535 and divided by 10 to give dBm.
                // Example: 0xFC17 is 64535, which gives 100.0 and is reported as "-100.00". Values
                // outside 0..200 stay "N/A".
                float dist = (65535 - Integer.parseInt(RSSI, 16)) / 10F;
                if (dist < 200 && dist > 0) {
                    mRssi = "-" + new DecimalFormat("##0.00").format(dist);
                }
            }
            data.setEpcBytes(StringUtility.charsTobytes(EPC, EPC.length));
            data.setRssi(mRssi);
            data.setPc(mPC);
            data.setEPC(mEPC);
            // In reserved mode the fields shift by one: the user part becomes reserved, the TID
            // part becomes user, and TID is cleared.
            if (reservedMode) {
                data.setReserved(data.getUser());

                data.setUser(data.getTid());
                data.setTid(null);
            }
            return data;
        }

        return null;
    }

    @Override
    public boolean isPowerOn() {
        return this.powerOn;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    /**
     * Kills with no filter (bank 1, offset 0, length 0) by delegating to the filtered overload.
     */
    @Override
    public synchronized boolean killTag(String accessPwd) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }

        return killTag(accessPwd, 1, 0, 0, "00");
    }

    /**
     * Delegates with an empty filter, which the filtered overload replaces with "00" because
     * filterLen is 0. It logs and returns false on failure.
     */
    @Override
    public synchronized boolean lockMem(String accessPwd, String lockCode) {
        char[] accessPasswd = StringUtility.hexString2Chars(accessPwd);
        char[] lockCodes = StringUtility.hexString2Chars(lockCode);

        boolean result = lockMem(accessPwd, 1, 0, 0, "", lockCode);
        if (result) {
            return true;
        } else {
            Log.e(TAG, "lockMem() err :" + result);
        }
        return false;
    }

    /**
     * Validates the password and reads with no filter through the filtered overload.
     */
    @Override
    public String readData(String accessPwd, int bank, int offSet, int dataLen) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }

        return readData(accessPwd, 1, 0, 0, "00", bank, offSet, dataLen);
    }

    /**
     * Pulls one buffered inventory record into receiveBuffer and parses it. Layout: byte 0 is the
     * PC+EPC length, PC at 1..2, EPC up to ANTLen, a two-byte big-endian TID length, TID bytes,
     * two RSSI bytes, then a two-byte little-endian antenna number. Returns null when no data is
     * waiting or when the offsets would run past the 512-byte buffer.
     */
    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {

        UHFTAGInfo uhftagInfo = null;
        // Zeroing first stops bytes from an earlier, longer record from being read as part of this
        // one.
        for (int i = 0; i < receiveBuffer.length; i++) {
            receiveBuffer[i] = 0x00;
        }

        int len = getDeviceApi().UHFGetReceived_EX2(receiveBuffer);
        if (len <= 0) {
            return null;
        }
        if (LogUtility_qcom.isDebug()) {
            LogUtility_qcom.myLogDebug(TAG, "data=" + StringUtility.bytesHexString(receiveBuffer, len));
        }

        // ANTLen is the index just past the EPC. Example: byte 0 = 14 gives ANTLen 15, so the EPC
        // is 3..14, the TID length is at 15..16 and the TID starts at 17. Values below 3 are
        // rejected because they leave no room for the PC.
        int ANTLen = (receiveBuffer[0] & 0xFF) + 1;
        if (ANTLen < 3 || ANTLen + 1 >= receiveBuffer.length) {
            return null;
        }
        int tid = ANTLen + 2;
        int tidLen = ((receiveBuffer[ANTLen] & 0xFF) << 8 | receiveBuffer[ANTLen + 1] & 0xFF) + tid;
        // The furthest field ends 4 bytes after the TID (2 RSSI plus 2 antenna), so the record is
        // refused if that would pass the buffer end.
        if ((tidLen > tid ? tidLen : tid) + 4 > receiveBuffer.length) {
            return null;
        }
        uhftagInfo = new UHFTAGInfo();
        int RSSI = 0;
        int CPTLen = 0;

        if (tidLen - tid > 0) {
            int ml = tidLength * 2;
            byte[] tidbuffer = Arrays.copyOfRange(receiveBuffer, tid, tidLen);

            if (tidbuffer.length > ml) {
                byte[] tidUser = Arrays.copyOfRange(tidbuffer, ml, tidbuffer.length);
                String strUser = StringUtility.bytesHexString(tidUser, tidUser.length);
                uhftagInfo.setUser(strUser);
            }
            String strTid = StringUtility.bytesHexString(tidbuffer, Math.min(ml, tidbuffer.length));
            uhftagInfo.setTid(strTid);
            // After this, RSSI holds the start index of the antenna field and tidLen the start of
            // the RSSI field; CPTLen marks the end of the antenna field.
            RSSI = tidLen + 2;
            CPTLen = RSSI + 2;
        } else {
            uhftagInfo.setTid("");
            // With no TID bytes, tidLen is moved to the TID start so the RSSI slice below begins
            // right after the length field.
            RSSI = tid + 2;
            tidLen = tid;
            CPTLen = RSSI + 2;
        }
        byte[] ANTbuffer = Arrays.copyOfRange(receiveBuffer, RSSI, CPTLen);

        byte[] RSSIbuffer = Arrays.copyOfRange(receiveBuffer, tidLen, RSSI);
        byte[] CPTbuffer = Arrays.copyOfRange(receiveBuffer, 1, 3);
        byte[] EPCbuffer = Arrays.copyOfRange(receiveBuffer, 3, ANTLen);
        // The antenna number is little-endian: the second byte is the high byte.
        String strANT = String.valueOf((ANTbuffer[1] & 0xff) << 8 | ANTbuffer[0] & 0xff);
        String strRSSI = StringUtility.bytesHexString(RSSIbuffer, RSSIbuffer.length);
        String strCPT = StringUtility.bytesHexString(CPTbuffer, CPTbuffer.length);
        String strEPC = StringUtility.bytesHexString(EPCbuffer, EPCbuffer.length);

        // Same conversion as in inventorySingleTag: (65535 - raw) / 10 as a negative dBm string
        // with two decimals, or "N/A" outside 0..200.
        float dist = (65535 - Integer.parseInt(strRSSI, 16)) / 10F;
        if (dist < 200 && dist > 0) {
            strRSSI = "-" + new DecimalFormat("##0.00").format(dist);
        } else {
            strRSSI = "N/A";
        }

        uhftagInfo.setAnt(strANT);
        uhftagInfo.setRssi(strRSSI);
        uhftagInfo.setPc(strCPT);
        uhftagInfo.setEPC(strEPC);
        uhftagInfo.setEpcBytes(EPCbuffer);
        if (this.reservedMode) {
            // 保留区数据取自用户区字段
            uhftagInfo.setReserved(uhftagInfo.getUser());
            // 用户区数据取自TID字段
            uhftagInfo.setUser(uhftagInfo.getTid());
            uhftagInfo.setTid(null);

        }
        return uhftagInfo;
    }

    /**
     * Sends the value narrowed to char and returns true only on result 0.
     */
    @Override
    public boolean setCW(int value) {
        if (getDeviceApi().UHFSetCW((char) value) == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setConnectionStatusCallback(
            ConnectionStatusCallback<Object> callback) {
        this.connectStatusCallback = callback;
    }

    /**
     * Switches the module to EPC+TID mode and, on success, resets the parsing state to the default
     * 6-word TID with no reserved relocation.
     */
    @Override
    public boolean setEPCAndTIDMode() {
        int re = getDeviceApi().UHFSetEPCUserMode((char) 1, 0, 0, 0);
        if (re == 0) {
            this.reservedMode = false;
            this.tidLength = 6;
            return true;
        } else {
            Log.e(TAG, "setEPCAndTIDMode() err :" + re);
        }
        return false;
    }

    /**
     * Sets mode 2 with the TID word address and length. On success the parsing state is reset to a
     * 6-word TID and reservedMode is cleared, whatever tidLength was passed.
     */
    @Override
    public synchronized boolean setEPCAndTIDUserMode(int tidWordAddress,
                                                     int tidLength) {
        int result = getDeviceApi().UHFSetEPCUserMode((char) 2, tidWordAddress,
                tidLength, 0);
        if (result == 0) {
            this.reservedMode = false;
            this.tidLength = 6;
            return true;
        }

        Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
        return false;
    }

    /**
     * Sends explicit word addresses and lengths. On success tidLength takes wordLen_CPC_TID, so
     * later parsers split TID and user data at that many words.
     */
    public boolean setEPCAndTIDUserModeEx(int wordAddr_EPC, int wordLen_EPC,
                                          int wordLen_CPC_TID, int wordAddr_user, int wordLen_user) {
        int result = getDeviceApi().UHFSetEPCTIDUSERAddrLength((char) wordAddr_EPC, (char) wordLen_EPC, (char) wordLen_CPC_TID,
                (char) wordAddr_user, (char) wordLen_user);

        if (result == 0) {
            this.tidLength = wordLen_CPC_TID;

            return true;
        }

        Log.e(TAG, "setEPCAndTIDUserMode() err :" + result);
        return false;
    }

    /**
     * Sends the five values to UHFSetEPCTIDUSERAddrLength in the order shown. A
     * reservedWordAddress of 3 turns on reservedMode with mTidLength words as the split point. Any
     * other address restores the 6-word default with reservedMode off.
     */
    @Override
    public boolean setEPCAndUserReservedModeEx(int reservedWordAddress, int reservedLength,
                                               int userWordAddress, int userLength, int mTidLength) {

        int result = getDeviceApi().UHFSetEPCTIDUSERAddrLength((char) reservedWordAddress, (char) userLength, (char) mTidLength,
                (char) reservedLength, (char) userWordAddress);
        if (result == 0) {
            if (reservedWordAddress == 3) {
                this.tidLength = mTidLength;
                reservedMode = true;
            } else {
                this.tidLength = 6;
                reservedMode = false;
            }
            return true;
        }
        Log.e(TAG, "setEPCAndUserReservedModeEx() err :" + result);
        return false;
    }

    /**
     * Mode 0 reports EPC only and resets the parsing state to its defaults on success.
     */
    @Override
    public synchronized boolean setEPCMode() {
        int re = getDeviceApi().UHFSetEPCUserMode((char) 0, 0, 0, 0);
        if (re == 0) {
            this.reservedMode = false;
            this.tidLength = 6;
            return true;
        } else {
            Log.e(TAG, "setEPCUSERMode() err :" + re);
            return false;
        }
    }

    /**
     * Sends 1 or 0 and returns true only on result 0.
     */
    @Override
    public synchronized boolean setFastID(boolean fastId) {
        int result = getDeviceApi().UHFSetFastID((char) (fastId ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFastID() err :" + result);
        }
        return false;
    }

    /**
     * Rejects negative lengths or offsets and checks that filterData covers ceil(filterLen / 8)
     * bytes. A zero length sends the placeholder "00", which startLocation and stopLocation rely
     * on: stopLocation calls this with length 0.
     */
    @Override
    public boolean setFilter(int bank, int offSet, int filterLen, String filterData) {
        if (filterLen < 0 || offSet < 0) {
            return false;
        }

        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }

        } else {
            filterData = "00";
        }

        char[] mf = StringUtility.hexString2Chars(filterData);
        int result = (int) getDeviceApi().UHFSetFilter_Ex((char) 0, (char) bank, offSet, filterLen, mf);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFilter() err :" + result);
        }
        return false;
    }

    /**
     * Converts the argument to whole units by multiplying by 1000 and truncating. Example: 0.5 is
     * sent as 500.
     */
    @Override
    public synchronized boolean setFreHop(float usTime) {
        int result = getDeviceApi().R2000_FreHopSet((int) (usTime * 1000));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFreHop() err :" + result);
            this.reservedMode = false;
            this.tidLength = 6;
        }
        return false;
    }

    /**
     * Translates this API's mode number into the module's code; it is the inverse of
     * getFrequencyMode. Example: 4 is sent as 2 and 128 as 7. Unlisted values are sent unchanged,
     * narrowed to char.
     */
    @Override
    public synchronized boolean setFrequencyMode(int frequencyMode) {
        char mfrequencyMode = (char) 0;
        switch (frequencyMode) {
            case 1:
                mfrequencyMode = (char) 1;
                break;

            case 2:
                mfrequencyMode = (char) 0;
                break;

            case 4:
                mfrequencyMode = (char) 2;
                break;

            case 8:
                mfrequencyMode = (char) 4;
                break;

            case 22:
                mfrequencyMode = (char) 5;
                break;

            case 50:
                mfrequencyMode = (char) 6;
                break;

            case 51:
                mfrequencyMode = (char) 8;
                break;

            case 52:
                mfrequencyMode = (char) 9;
                break;

            case 128:
                mfrequencyMode = (char) 7;
                break;

            default:
                mfrequencyMode = (char) frequencyMode;
                break;
        }
        int result = getDeviceApi().UHFSetFrequency_EX(mfrequencyMode);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + result);
        }
        return false;
    }

    /**
     * Reads the 14 Gen2 fields from the entity and sends them narrowed to char, in the same order
     * getGen2 reads them back. A null entity throws on the first getter.
     */
    @Override
    public boolean setGen2(Gen2Entity mGen2) {
        int select_target = mGen2.getSelectTarget();

        int select_action = mGen2.getSelectAction();
        int select_truncate = mGen2.getSelectTruncate();
        int q = mGen2.getQ();
        int startQ = mGen2.getStartQ();
        int minQ = mGen2.getMinQ();
        int maxQ = mGen2.getMaxQ();
        int drData = mGen2.getQueryDR();
        int mCoding = mGen2.getQueryM();
        int pData = mGen2.getQueryTRext();
        int selData = mGen2.getQuerySel();
        int sessionData = mGen2.getQuerySession();
        int indTarget = mGen2.getQueryTarget();
        int linkFrequency = mGen2.getLinkFrequency();

        if (logEnabled) {
            String result_Target = String.valueOf(select_target);
            String result_Action = String.valueOf(select_action);
            String result_Truncate = String.valueOf(select_truncate);
            String result_Q = String.valueOf(q);
            String result_startQ = String.valueOf(startQ);
            String result_minQ = String.valueOf(minQ);
            String result_maxQ = String.valueOf(maxQ);
            String result_dr = String.valueOf(drData);
            String result_coding = String.valueOf(mCoding);
            String result_p = String.valueOf(pData);
            String result_Sel = String.valueOf(selData);
            String result_Session = String.valueOf(sessionData);
            String result_g = String.valueOf(indTarget);
            String result_linkFrequency = String.valueOf(linkFrequency);
            Log.i(TAG, "target=" + result_Target + ",action=" + result_Action + ",t="
                    + result_Truncate + ",q=" + result_Q + ",startQ=" + result_startQ + ",minQ=" + result_minQ
                    + ",maxQ=" + result_maxQ + ",dr=" + result_dr + ",coding=" + result_coding + ", p=" + result_p
                    + ",Sel=" + result_Sel + ",Session=" + result_Session + ",g=" + result_g
                    + ",linkFrequency=" + result_linkFrequency);
        }

        int result = getDeviceApi().SetGen2((char) select_target, (char) select_action, (char) select_truncate,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) drData, (char) mCoding, (char) pData, (char) selData,
                (char) sessionData, (char) indTarget, (char) linkFrequency);
        if (result == 0) {
            return true;
        }

        return result == 0;
    }

    /**
     * Must be set before startInventoryTag for the inventory thread to start at all.
     */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    @Override
    public synchronized boolean setPower(int power) {
        int result = getDeviceApi().UHFSetPower((char) power);
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setPower() err :" + result);
        }
        return false;
    }

    /**
     * The only place powerOn changes, apart from the constructor.
     */
    protected void setPowerOn(boolean isOn) {
        Log.d(TAG, "----------setPowerOn on=" + isOn);
        this.powerOn = isOn;
    }

    /**
     * Routes the next powerOn and powerOff through Module with this context. powerOff clears the
     * flag again.
     */
    @Override
    public synchronized void setPowerOnBySystem(Context context) {
        systemPowered = true;
        this.context = context;
    }

    @Override
    public synchronized boolean setProtocol(int protocol) {
        int rev = getDeviceApi().UHFSetProtocolType(protocol);
        if (rev == 0) {
            return true;
        } else {
            Log.e(TAG, "setProtocol() err :" + rev);
            return false;
        }
    }

    @Override
    public synchronized boolean setPwm(int time1, int time2) {

        int rev = getDeviceApi().UHFSetPwm(time1, time2);
        if (rev == 0) {
            return true;
        } else {
            Log.e(TAG, "setPwm() err :" + rev);
            return false;
        }
    }

    /**
     * Sends 1 to enable and 0 to disable.
     */
    public synchronized boolean setQTPara(boolean enable) {
        char attr = 0;
        if (enable) {
            attr = (char) 1;
        }
        int result = getDeviceApi().SetQTPara(attr);

        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setQTPara() err :" + result);
        }
        return false;
    }

    @Override
    public synchronized boolean setRFLink(int rfLink) {
        int rev = getDeviceApi().UHFSetRFLink((char) rfLink);
        if (rev == 0) {
            return true;
        } else {
            Log.e(TAG, "setRFLink() err :" + rev);
            return false;
        }
    }

    @Override
    public synchronized boolean setTagFocus(boolean enable) {
        int result = getDeviceApi().UHFSetTagFocus((char) (enable ? 1 : 0));
        if (result == 0) {
            return true;
        } else {
            Log.e(TAG, "setTagFocus() err :" + result);
            return false;
        }
    }

    /**
     * Also sets the device name to "unknown". powerOn then passes that name to UHFInit, and init
     * skips its device-specific retry.
     */
    @Override
    public synchronized void setUart(String uart) {
        this.deviceConfiguration.setUart(uart);
        this.deviceConfiguration.setDeviceName("unknown");
    }

    /**
     * Default inventory with type 0, address 0 and length 6.
     */
    @Override
    public synchronized boolean startInventoryTag() {
        return startInventoryTag(0, 0, 6);
    }

    /**
     * Rejects the call while already working or not powered on, and throws on a null context or an
     * empty EPC. An odd-length EPC is padded with '0' so it converts to whole bytes. The filter
     * length in bits is four times the hex length; for example "ABC" becomes "ABC0", which is 16
     * bits. The filter is set first, then inventory starts, and only then is the location thread
     * started.
     */
    @Override
    public synchronized boolean startLocation(Context context, String epc, int bank,
                                              int offSet, IUHFLocationCallback callback) {
        if (isWorking()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }
        if (!isPowerOn()) {
            return false;
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (TextUtils.isEmpty(epc)) {
            throw new IllegalArgumentException("label is null!");
        }
        if (epc.length() % 2 == 1) {
            epc = epc + "0";
        }
        int filterLength = epc.length() * 4;

        if (!setFilter(bank, offSet, filterLength, epc)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }
        this.locationCallback = callback;
        if (this.startInventoryTag()) {
            if (locationHandler == null) {
                // The handler runs on the main looper, so location callbacks arrive on the UI
                // thread.
                locationHandler = new LocationHandler(context);
            }
            if (locationThread == null) {
                locationThread = new LocationThread();

                locationThread.start();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stops reading on the module, then clears working so both reader threads leave their loops.
     * It reports false when the stop command itself fails, but the local state is cleared anyway.
     */
    @Override
    public synchronized boolean stopInventory() {
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return false;
        }
        int result;
        result = getDeviceApi().UHFStopGet();
        setWorking(false);
        if (this.inventoryThread != null) {
            inventoryThread = null;
        }
        this.locationThread = null;
        if (result == 0) {
            return true;
        }
        Log.e(TAG, "stopInventory() err :" + result);
        return false;
    }

    /**
     * Stops inventory if it is running, then waits 100 ms. It then clears the EPC filter installed
     * by startLocation by setting a zero-length filter, and returns true in every case.
     */
    @Override
    public synchronized boolean stopLocation() {
        if (!this.isWorking()) {
            Log.e(TAG, "startLocation() net start!");
        } else {
            this.setWorking(false);
            this.stopInventory();
            if (this.locationThread != null) {
                SystemClock.sleep(10);
                this.locationThread = null;
            }
        }
        SystemClock.sleep(100);
        this.setFilter(1, 32, 0, "00");
        return true;
    }

    /**
     * Passes the filter and the mask buffer to UHFBlockPermalock_Ex. When ReadLock is 0 and the
     * call succeeds, the first two reply data bytes are written back into uMaskbuf, so the caller
     * must supply at least 2 bytes and reads the result from it.
     */
    @Override
    public boolean uhfBlockPermalock(String accessPasswd, int filterBank, int filterStartaddr, int filterLen, String FilterData, int ReadLock, int uBank, int uPtr, int uLen, byte[] uMaskbuf) {
        boolean status = false;

        char[] accessPassword = StringUtility.hexString2Chars(accessPasswd);
        char[] FilteData = StringUtility.hexString2Chars(FilterData);

        if (logEnabled) {
            Log.i(TAG, "accessPwd=" + accessPasswd + " FilterBank=" + filterBank + " FilterStartaddr=" + filterStartaddr +
                    " FilterLen=" + filterLen + " FilterData=" + FilterData + " ReadLock=" + ReadLock + " uBank=" + uBank + " uPtr=" + uPtr + " uMaskbuf=" +
                    StringUtility.bytesHexString(uMaskbuf));
        }
        char[] result = getDeviceApi().UHFBlockPermalock_Ex(accessPassword, (char) filterBank, filterStartaddr, filterLen,
                FilteData, ((char) ReadLock), (char) uBank, uPtr, (char) uLen, uMaskbuf);

        if (result[0] == 0) {
            status = true;
            if (ReadLock == 0) {
                char[] data = Arrays.copyOfRange(result, 2, result[1] + 2);
                uMaskbuf[0] = (byte) data[0];
                uMaskbuf[1] = (byte) data[1];
            }
        }
        return status;
    }

    /**
     * Records boot state 1 before asking the module to enter boot mode.
     */
    @Override
    public synchronized boolean uhfJump2Boot() {
        bootState = 1;
        return DeviceAPI.getInstance().UHFJump2Boot() == 0;
    }

    @Override
    public synchronized boolean uhfStartUpdate() {
        return DeviceAPI.getInstance().UHFStartUpdate() == 0;
    }

    @Override
    public synchronized boolean uhfStopUpdate() {
        return DeviceAPI.getInstance().UHFStopUpdate() == 0;
    }

    /**
     * Checks only that the password and data are non-empty, then writes with a zero-length filter,
     * which the filtered overload normalises to "00".
     */
    @Override
    public boolean writeData(String accessPwd, int bank, int offSet, int dataLen, String uData) {
        if (StringUtility.isEmpty(accessPwd) || StringUtility.isEmpty(uData)) {
            return false;
        }

        return writeData(accessPwd, 1, 32, 0, "00", bank, offSet, dataLen, uData);
    }

    /**
     * The data must be whole 16-bit words, which means a multiple of 4 hex characters. A header
     * word is added in front: its first byte is the word count shifted left by 3, followed by
     * "00". Example: 24 hex characters is 6 words, giving 6 << 3 = 48. The resulting 28 characters
     * are written as 7 words at bank 1, word 1.
     */
    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterOffset,
                                  int filterLength, String filterData, String pwdData) {
        int len = 0;
        if (pwdData == null || pwdData.length() == 0 || pwdData.length() % 4 != 0) {
            throw new IllegalArgumentException("Write data of the length of the string must be in multiples of four!");
        }
        len = (((pwdData.length() / 2) / 2) << 3) & 0xff;

        pwdData = StringUtility.byte2HexString((byte) len) + "00" + pwdData;

        return writeData(accessPwd, filterBank, filterOffset, filterLength,
                filterData, 1, 1, (pwdData.length() / 2) / 2, pwdData);
    }

    /**
     * Lazily creates the single instance while holding the class lock. Callers share this object
     * and its reader state.
     */
    public static UhfReaderQcom getSharedInstance() throws ConfigurationException {
        synchronized (UhfReaderQcom.class) {
            if (instance == null) {
                synchronized (UhfReaderQcom.class) {
                    if (instance == null) {
                        instance = new UhfReaderQcom();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Every native call goes through this accessor.
     */
    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /**
     * Refuses a second start while working. On result 0 it sets working. If an inventory callback
     * is registered, it also starts InventoryThread and creates the main-looper handler, so
     * without a callback tags stay buffered until readTagFromBuffer is called.
     */
    @Override
    public synchronized boolean startInventoryTag(int type, int addr, int len) {
        if (isWorking()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        int result = getDeviceApi().UHFInventory_EX_cnt((char) type, (char) addr, (char) len);
        if (result == 0) {
            setWorking(true);
            if (inventoryCallback != null) {
                if (this.inventoryThread == null) {
                    this.inventoryThread = new InventoryThread();
                    this.inventoryThread.start();
                }
                if (this.locationHandler == null) {
                    this.locationHandler = new LocationHandler(this.context);
                }
            }
            return true;
        } else {
            Log.e(TAG, "startInventory() err :" + result);
        }
        return false;
    }

    /**
     * Unless bootState is 3, the frame is copied into a fresh 64-byte array. Shorter input is
     * zero-padded and longer input is cut at 64 bytes. The native call gets the array's length, so
     * boot state 3 sends the caller's buffer at its own length.
     */
    @Override
    public boolean uhfUpdating(byte[] sbuff) {
        // sbuff 的固定长度是64个字节，有效长度根据实际情况而定，如果不够64，后面应该补0
        byte[] data = null;

        synchronized (this) {
            data = new byte[64];
            if (bootState != 3) {

                if (sbuff.length < 64) {
                    for (int i = 0; i < sbuff.length; i++) {
                        data[i] = sbuff[i];
                    }
                    sbuff = data;
                } else {
                    for (int i = 0; i < 64; i++) {
                        data[i] = sbuff[i];
                    }
                    sbuff = data;
                }

            }

            Log.e(TAG, "uhfUpdating() data.length :" + sbuff.length);
            int result = DeviceAPI.getInstance().UHFUpdating(sbuff, sbuff.length);
            return result == 0;
        }

    }

    /**
     * Stores the requested type in bootState, which changes how uhfUpdating frames its data.
     */
    @Override
    public boolean uhfJump2Boot(int type) {

        bootState = type;
        return DeviceAPI.getInstance().UHFToBoot(type) == 0;
    }

    // 返回当前模式，并按模式把对应的值写入各数组的首元素
    public int getEPCAndTIDUserAddrLength(int[] values1, int[] values2, int[] values3, int[] values4) {
        char[] rev = getDeviceApi().UHFGetEPCTIDUSERAddrLength();
        if (rev != null && rev[0] == 0) {
            char mode = rev[2];
            if (mode == 1) {
                if (values1 != null && values1.length > 0) {
                    values1[0] = rev[3];
                }
                if (values2 != null && values2.length > 0) {
                    values2[0] = rev[4];
                }
            } else if (mode == 2) {
                if (values1 != null && values1.length > 0) {
                    values1[0] = rev[3];
                }
                if (values2 != null && values2.length > 0) {
                    values2[0] = rev[4];
                }
                if (values3 != null && values3.length > 0) {
                    values3[0] = rev[5];
                }
                if (values4 != null && values4.length > 0) {
                    values4[0] = rev[6];
                }
            }
            return mode;
        }
        return -1;
    }

    /**
     * Same filter checks as the other filtered operations. filterLen is narrowed to char and only
     * result 0 counts as success.
     */
    @Override
    public boolean killTag(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        } else {
            filterData = "00";
        }
        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] fDataBuf = StringUtility.hexString2Chars(filterData);
        return DeviceAPI.getInstance().UHFKillTagEx(accessPWD, (char) filterBank, filterOffset, (char) filterLen, fDataBuf) == 0;
    }

    /**
     * Requires a password and a lock code, such as one from generateLockCode. It normalises the
     * filter and converts all three hex strings before calling UHFLockMemEx.
     */
    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData,
                           String lockCode) {
        if (StringUtility.isEmpty(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(lockCode)) {
            return false;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        } else {
            filterData = "00";
        }
        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] fDataBuf = StringUtility.hexString2Chars(filterData);
        char[] lockCodes = StringUtility.hexString2Chars(lockCode);
        return DeviceAPI.getInstance().UHFLockMemEx(accessPWD, (char) filterBank, filterOffset, filterLen, fDataBuf, lockCodes) == 0;
    }

    /**
     * Requires hex password and filter strings and checks the filter length. It then returns the
     * reply payload, with length rev[1] starting at index 2, as a hex string, or null when the
     * status byte is non-zero.
     */
    @Override
    public String readData(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData,
                           int bank, int offSet, int dataLen) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return null;
        }
        if (StringUtility.isEmpty(filterData) || !StringUtility.isHexNumberRex(filterData)) {
            return null;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return null;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return null;
            }
        } else {
            filterLen = 0;
            filterData = "00";
        }
        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] fDataBuf = StringUtility.hexString2Chars(filterData);
        char[] rev = getDeviceApi().UHFReadData_Ex2(accessPWD, (char) filterBank, filterOffset, filterLen, fDataBuf,
                (char) bank, offSet, dataLen);
        if (rev[0] != 0) {
            Log.e(TAG, "readData() err :" + (int) rev[0]);
            return null;
        }
        char[] data = Arrays.copyOfRange(rev, 2, rev[1] + 2);
        return StringUtility.chars2HexString(data, data.length);
    }

    /**
     * Same validation and filter normalisation as readData. dataLen is narrowed to char, and the
     * write succeeds only on result 0.
     */
    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterOffset, int filterLen, String filterData,
                             int bank, int offSet, int dataLen, String writeData) {
        if (StringUtility.isEmpty(accessPwd) || !StringUtility.isHexNumberRex(accessPwd)) {
            return false;
        }
        if (StringUtility.isEmpty(writeData) || !StringUtility.isHexNumberRex(writeData)) {
            return false;
        }
        if (filterLen > 0) {
            if (StringUtility.isEmpty(filterData)) {
                return false;
            }

            int l = filterLen / 8 + (filterLen % 8 == 0 ? 0 : 1);
            if (filterData.replace(" ", "").length() / 2 < l) {
                return false;
            }
        } else {
            filterData = "00";
            filterLen = 0;
        }
        char[] accessPWD = StringUtility.hexString2Chars(accessPwd);
        char[] fDataBuf = StringUtility.hexString2Chars(filterData);
        char[] wDataBuf = StringUtility.hexString2Chars(writeData);
        int result = getDeviceApi().UHFWriteData_Ex2(accessPWD, (char) filterBank, filterOffset, filterLen, fDataBuf,
                (char) bank, offSet, (char) dataLen, wDataBuf);
        return result == 0;
    }

    /**
     * EPC write with no filter; the header word is still added by the filtered overload.
     */
    @Override
    public boolean writeDataToEpc(String accessPwd, String pwdData) {
        return writeDataToEpc(accessPwd, 0, 0, 0, "00", pwdData);
    }

    /**
     * Raw-value form of setGen2, sending the same 14 fields in the same order as the entity form.
     */
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr,
                           int coding, int p, int sel, int session, int g, int linkFrequency) {
        if (logEnabled) {
            Log.i(TAG, "target=" + String.valueOf(target) + ",action=" + String.valueOf(action) + ",t="
                    + String.valueOf(t) + ",q=" + String.valueOf(q) + ",startQ=" + String.valueOf(startQ)
                    + ",minQ=" + String.valueOf(minQ) + ",maxQ=" + String.valueOf(maxQ) + ",dr=" + String.valueOf(dr)
                    + ",coding=" + String.valueOf(coding) + ", p=" + String.valueOf(p) + ",Sel=" + String.valueOf(sel)
                    + ",Session=" + String.valueOf(session) + ",g=" + String.valueOf(g)
                    + ",linkFrequency=" + String.valueOf(linkFrequency));
        }
        return getDeviceApi().SetGen2((char) target, (char) action, (char) t, (char) q, (char) startQ,
                (char) minQ, (char) maxQ, (char) dr, (char) coding, (char) p, (char) sel,
                (char) session, (char) g, (char) linkFrequency) == 0;
    }

    /**
     * Stores the context and initialises through init_R2000. Whether Module power is used still
     * depends on setPowerOnBySystem.
     */
    @Override
    public synchronized boolean init(Context context) {
        this.context = context;
        return init_R2000();
    }

    @Override
    public boolean eraseData(String accessPwd, int bank, int offSet, int dataLen) {
        return eraseData(accessPwd, 1, 0, 0, "00", bank, offSet, dataLen);
    }

    /**
     * Returns the native reply bytes as they are.
     */
    public byte[] verifyVoltage() {
        return getDeviceApi().UHFVerifyVoltage();
    }

    /**
     * Polls readTagFromBuffer while working. Each tag with an EPC is posted to the main-looper
     * handler as message 2. It sleeps 1 ms when nothing is read, to avoid spinning.
     * readTagFromBuffer is synchronized, so reads do not overlap with other calls on this object.
     */
    class InventoryThread extends Thread {

        public InventoryThread() {

        }

        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");

            while (isWorking()) {
                UHFTAGInfo tagInfo = readTagFromBuffer();

                if (tagInfo != null && !TextUtils.isEmpty(tagInfo.getEPC())) {
                    locationHandler.sendMessage(locationHandler.obtainMessage(2, tagInfo));
                } else {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.d(TAG, "end InventoryThread!");
        }
    }

    /**
     * Message 0 carries a new location reading, message 1 is a decay tick, and message 2 carries a
     * UHFTAGInfo for the inventory callback.
     */
    private class LocationHandler extends Handler {
        public LocationHandler(Context context) {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A new reading cancels any pending decay, reports the mapped strength with
                    // true and restarts decay after a 1-second pause.
                    locationHandler.removeMessages(1);

                    locationValue = getValue((Float) msg.obj);
                    if (locationCallback != null) {
                        locationCallback.getLocationValue(locationValue, true);
                    }
                    locationHandler.sendEmptyMessageDelayed(1, 1000);
                    break;

                case 1:
                    // Each tick lowers the value by 4 every 20 ms and reports it with false until
                    // it is no longer positive. Example: from 45, ticks report 41, 37, and so on
                    // down to 1, then -3, and then the ticks stop.
                    locationValue -= 4;

                    if (locationCallback != null) {
                        locationCallback.getLocationValue(locationValue, false);
                    }

                    if (locationValue > 0) {
                        locationHandler.sendEmptyMessageDelayed(1, 20);
                    }
                    break;

                case 2:
                    if (inventoryCallback != null)
                        inventoryCallback.callback((UHFTAGInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads RSSI from buffered records while working and posts each usable value to the handler as
     * message 0.
     */
    private class LocationThread extends Thread {
        public LocationThread() {
        }

        /**
         * Uses the same record layout as readTagFromBuffer but keeps only the two RSSI bytes after
         * the EPC and TID. It returns a negative dBm string, or null when nothing is read, the
         * offsets run past the buffer, or the level is outside 0..100.
         */
        private String readLocationValue() {
            for (int i = 0; i < receiveBuffer.length; i++) {
                receiveBuffer[i] = 0x00;
            }

            int len = getDeviceApi().UHFGetReceived_EX2(receiveBuffer);

            if (len <= 0) {
                return null;
            }
            int ANTLen = (receiveBuffer[0] & 0xFF) + 1;
            if (ANTLen < 0 || ANTLen + 1 >= receiveBuffer.length) {
                return null;
            }
            int tidLen = ANTLen + 2;
            int tidLenSum = (receiveBuffer[ANTLen + 1] & 0xFF | (receiveBuffer[ANTLen] & 0xFF) << 8) + tidLen;
            int RSSILen;
            if (tidLenSum - tidLen > 0) {
                // With a TID present, the RSSI starts where the TID ends; otherwise it starts
                // right after the two TID-length bytes.
                tidLen = tidLenSum;
                RSSILen = tidLenSum + 2;
            } else {
                RSSILen = tidLen + 2;
            }
            if (RSSILen > receiveBuffer.length) {
                return null;
            }

            byte[] RSSIbuffer = Arrays.copyOfRange(receiveBuffer, tidLen, RSSILen);

            String strRSSI = StringUtility.bytesHexString(RSSIbuffer, RSSIbuffer.length);

            float dist = (65535 - Integer.parseInt(strRSSI, 16)) / 10F;
            if (dist < 100 && dist > 0) {
                return "-" + NumberUtility.round(2, dist);
            } else {
                return null;
            }
        }

        @Override
        public void run() {
            ArrayList<String> rssiRecords = new ArrayList<>();
            long time = System.currentTimeMillis();
            while (isWorking()) {
                String data;
                // Locks the reader instance so the shared receiveBuffer is not refilled by
                // readTagFromBuffer or another synchronized call while this read is in progress.
                synchronized (UhfReaderQcom.this) {
                    data = readLocationValue();
                }
                if (data != null) {
                    float dist = NumberUtility.round(2, Float.parseFloat(data));
                    locationHandler.sendMessage(locationHandler.obtainMessage(0, dist));
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

}
