package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.Fingerprint.BufferEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IFingerprint;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

/**
 * The classic fingerprint module on the qcom backend. Each call is one command of the module through DeviceAPI, which
 * answers 0 for success; buffers go by their BufferEnum code, templates and passwords travel as hex text.
 */
public class QcomFingerprint extends PowerDevice implements IFingerprint {

    private static QcomFingerprint instance;
    private final DeviceConfiguration_qcom configuration;

    private QcomFingerprint() throws ConfigurationException {
        configuration = DeviceConfiguration_qcom.builderFingerprintConfiguration();
    }

    public static synchronized QcomFingerprint getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new QcomFingerprint();
        }
        return instance;
    }

    private DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /** Enrolls from the features in two buffers, B1 and B2. */
    @Override
    public boolean init() {
        return init(2);
    }

    /** multiCount: how many buffers (B1, B2, B11, B12 in that order) regModel merges. */
    @Override
    public boolean init(int multiCount) {
        // Device name, port and baud rate come from the configuration built once in the
        // constructor.
        boolean ok = getDeviceApi().FingerInit(configuration.getDeviceName(), configuration.getUart(),
                configuration.getBaudrate(), multiCount) == 0;
        if (ok) {
            // The power flag is set only on success; a failed init leaves it as it was.
            setPowerOn(true);
        }
        return ok;
    }

    @Override
    public boolean free() {
        boolean ok = getDeviceApi().FingerFree(configuration.getDeviceName()) == 0;
        // A failed free likewise leaves the flag on.
        if (ok) {
            setPowerOn(false);
        }
        return ok;
    }

    @Override
    public boolean getImage() {
        return getDeviceApi().FingerGetImage() == 0;
    }

    @Override
    public boolean genChar(BufferEnum buffer) {
        return getDeviceApi().FingerGenChar(buffer.value) == 0;
    }

    @Override
    public boolean regModel() {
        return getDeviceApi().FingerRegModel() == 0;
    }

    @Override
    public boolean storChar(BufferEnum buffer, int pageId) {
        return getDeviceApi().FingerStoreChar(buffer.value, pageId) == 0;
    }

    @Override
    public boolean loadChar(BufferEnum buffer, int pageId) {
        return getDeviceApi().FingerLoadChar(buffer.value, pageId) == 0;
    }

    /** The buffer's template as hex, or null when the buffer is empty. */
    @Override
    public String upChar(BufferEnum buffer) {
        byte[] template = getDeviceApi().FingerUpChar(buffer.value);
        return template == null ? null : StringUtility.bytes2HexString(template);
    }

    @Override
    public boolean downChar(BufferEnum buffer, String hexData) {
        // Non-hex text is refused before anything reaches the module.
        if (!StringUtility.isHexNumberRex(hexData)) {
            return false;
        }
        return getDeviceApi().FingerDownChar(buffer.value, StringUtility.hexString2Bytes(hexData)) == 0;
    }

    /** {page, score} of the first of pageNum pages from startPage that matches the buffer, or null. */
    @Override
    public int[] search(BufferEnum buffer, int startPage, int pageNum) {
        return getDeviceApi().FingerSearch(buffer.value, startPage, pageNum);
    }

    /** The score of B1 against B2: above 0 for a match, 0 for none, negative when a buffer is empty. */
    @Override
    public int match() {
        return getDeviceApi().FingerMatch();
    }

    @Override
    public boolean deletChar(int pageId, int num) {
        return getDeviceApi().FingerDeleteChar(pageId, num) == 0;
    }

    @Override
    public boolean empty() {
        return getDeviceApi().FingerEmpty() == 0;
    }

    /** Writes the image taken into the file (mode 0 the whole, 1 and 2 its halves): its size, negative on failure. */
    @Override
    public int upImage(int mode, String fileName) {
        // The last argument picks plain (false) or ISO (true) output; upImageISO passes true.
        return getDeviceApi().FingerUpImage(mode, fileName, false);
    }

    /** As upImage, as an ISO finger image record. */
    @Override
    public int upImageISO(int mode, String fileName) {
        return getDeviceApi().FingerUpImage(mode, fileName, true);
    }

    /** Takes the finger count times and stores its template in page userId: the page, negative on failure. */
    @Override
    public int autoEnroll(int count, int userId) {
        return getDeviceApi().FingerAutoEnroll(count, userId);
    }

    /** Takes the finger count times and searches it: {page, score}, or null. */
    @Override
    public int[] autoMatch(int count, int startPage, int pageNum) {
        return getDeviceApi().FingerAutoMatch(count, startPage, pageNum);
    }

    @Override
    public int validTempleteNum() {
        // The count comes straight from the module, with no status check here.
        return getDeviceApi().FingerTemplateCount();
    }

    /** pwd: 4 bytes as 8 hex digits. */
    @Override
    public boolean setPWD(String pwd) {
        // The hex check runs first, so the module never sees a password that is not hex.
        return StringUtility.isHexNumberRex(pwd) && getDeviceApi().FingerSetPWD(StringUtility.hexString2Bytes(pwd)) == 0;
    }

    @Override
    public boolean validPWD(String pwd) {
        // Same hex check as setPWD before the module is asked.
        return StringUtility.isHexNumberRex(pwd) && getDeviceApi().FingerValidPWD(StringUtility.hexString2Bytes(pwd)) == 0;
    }

    @Override
    public boolean setReg(int regId, int value) {
        return getDeviceApi().FingerSetReg(regId, value) == 0;
    }

    /** The 16 bytes of system parameters as hex. */
    @Override
    public String readSysPara() {
        // The module's raw bytes are turned into hex text as they come.
        return StringUtility.bytes2HexString(getDeviceApi().FingerReadSysPara());
    }

    /** {device name, manufacturer}. */
    @Override
    public String[] readSysParaMore() {
        return getDeviceApi().FingerReadSysParaMore();
    }

    @Override
    public String readChipSN() {
        return StringUtility.bytes2HexString(getDeviceApi().FingerReadChipSN());
    }

    @Override
    public String getRandomData() {
        return StringUtility.bytes2HexString(getDeviceApi().FingerGetRandom());
    }

    @Override
    public boolean setDeviceName(String name) {
        return getDeviceApi().FingerSetDeviceName(name) == 0;
    }

    @Override
    public boolean setManuFacture(String name) {
        return getDeviceApi().FingerSetManufacturer(name) == 0;
    }

    @Override
    public String getVersion() {
        return getDeviceApi().FingerGetVersion();
    }
}
