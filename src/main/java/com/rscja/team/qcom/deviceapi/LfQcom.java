package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithLF;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The 125 kHz (LF) reader of the qcom backend. The device answers {status, data...} as for the HF reader; a UID read
 * waits for a card up to its time-out.
 */
public class LfQcom extends PowerDevice implements IRFIDWithLF {

    /** The device's card type numbers. */
    private static final int ID_CARD = 0, EM4305 = 1, EM4450 = 2, HITAG_S = 3, HITAG_1 = 4, HID = 5, FDX_B = 6, NEEDLE = 7;
    /** The wait of the UID reads that take no time-out, in ms. */
    private static final int READ_TIMEOUT = 1000;

    private static LfQcom single;
    /**
     * Read once at construction; every init and free uses the same device name, UART and baud
     * rate.
     */
    private final DeviceConfiguration_qcom configuration;

    private LfQcom() throws ConfigurationException {
        configuration = DeviceConfiguration_qcom.builderLFConfiguration();
    }

    public static synchronized LfQcom getInstance() throws ConfigurationException {
        if (single == null) {
            single = new LfQcom();
        }
        return single;
    }

    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    /** Mode 0 reads the cards, mode 1 tunes the reader to needle tags. */
    private boolean open(int mode) {
        // The native layer returns 0 on success; the power flag follows the outcome.
        boolean ok = getDeviceApi().LF_Init(configuration.getDeviceName(), configuration.getUart(),
                configuration.getBaudrate(), mode) == 0;
        setPowerOn(ok);
        return ok;
    }

    @Override
    public synchronized boolean init() {
        return open(0);
    }

    @Override
    public synchronized boolean initWithNeedleTag() {
        return open(1);
    }

    @Override
    public synchronized boolean free() {
        boolean ok = getDeviceApi().LF_Free(configuration.getDeviceName()) == 0;
        // Powered off even when the native free fails.
        setPowerOn(false);
        return ok;
    }

    private byte[] uid(int type, int timeout) {
        // LF answers share the HF format {status, data...}, so the same parser applies.
        return Iso14443Reader.data(getDeviceApi().LF_GetUid(type, timeout));
    }

    private boolean write(int type, int password, byte[] data) {
        // True only for native status 0.
        return getDeviceApi().LF_WriteData(type, password, data, data.length) == 0;
    }

    @Override
    public String readDataWithIDCard(int timeout) {
        return Iso14443Reader.hex(getDeviceApi().LF_GetUid(ID_CARD, timeout));
    }

    @Override
    public String getUIDWith4450Card() {
        return Iso14443Reader.hex(getDeviceApi().LF_GetUid(EM4450, READ_TIMEOUT));
    }

    @Override
    public String getUIDWithHitagS() {
        return Iso14443Reader.hex(getDeviceApi().LF_GetUid(HITAG_S, READ_TIMEOUT));
    }

    @Override
    public String readWithNeedleTag() {
        return Iso14443Reader.hex(getDeviceApi().LF_GetUid(NEEDLE, READ_TIMEOUT));
    }

    /** The card number of an HID card, -1 when none answers. */
    @Override
    public int getUIDWithHID() {
        byte[] id = uid(HID, READ_TIMEOUT);
        // Converts the answer bytes to an int with StringUtility.bytesToInt; -1 when no card
        // answers.
        return id == null ? -1 : StringUtility.bytesToInt(id);
    }

    @Override
    public String readDataWith4305Card(int password) {
        return Iso14443Reader.hex(getDeviceApi().LF_ReadData(EM4305, password));
    }

    @Override
    public boolean writeDataWith4305Card(int password, String samData) {
        return write(EM4305, password, StringUtility.hexString2Bytes(samData));
    }

    @Override
    public String readDataWithHitagS(int password) {
        return Iso14443Reader.hex(getDeviceApi().LF_ReadData(HITAG_S, password));
    }

    @Override
    public boolean writeDataWithHitagS(int password, String data) {
        return write(HITAG_S, password, StringUtility.hexString2Bytes(data));
    }

    @Override
    public String EM125k_ReadHitag1() {
        // Hitag 1 is read with password 0.
        return Iso14443Reader.hex(getDeviceApi().LF_ReadData(HITAG_1, 0));
    }

    /**
     * Writes an FDX-B tag's telegram: its 8 identification bytes (as readAnimalTags reads them), then its data block.
     * 0 = written.
     */
    @Override
    public int configFDXTag(char[] identifyData, char[] animalData) {
        // The identification bytes come first, then the data block, in one write.
        byte[] telegram = new byte[identifyData.length + animalData.length];
        System.arraycopy(StringUtility.charsTobytes(identifyData, identifyData.length), 0, telegram, 0, identifyData.length);
        System.arraycopy(StringUtility.charsTobytes(animalData, animalData.length), 0, telegram, identifyData.length,
                animalData.length);
        // Returns the native status as it is.
        return getDeviceApi().LF_WriteData(FDX_B, 0, telegram, telegram.length);
    }

    /**
     * Reads an FDX-B tag (ISO 11784): its identification code, big-endian, holds the national ID in bits 0-37, the
     * country code in bits 38-47 and the data block flag in bit 48; the data block follows it.
     */
    @Override
    public AnimalEntity readAnimalTags(int timeout) {
        byte[] telegram = uid(FDX_B, timeout);
        if (telegram == null || telegram.length < 8) {
            return null;
        }
        // The first 8 bytes as one big-endian long; the rest of the telegram is the data block.
        long code = StringUtility.byteArrayTolong(Arrays.copyOf(telegram, 8));
        // The data block is reported only when bit 48 is set and bytes follow the 8 identification
        // bytes.
        boolean hasData = (code >> 48 & 1) == 1 && telegram.length > 8;
        // E.g. code = (5L << 38) | 1000 gives country 5 and national ID 1000; the masks keep 10
        // and 38 bits.
        return new AnimalEntity((int) (code >> 38 & 0x3FF), code & 0x3FFFFFFFFFL,
                hasData ? StringUtility.bytesHexString(Arrays.copyOfRange(telegram, 8, telegram.length)) : null);
    }

    @Override
    public String getHardwareVersion() {
        byte[] version = Iso14443Reader.data(getDeviceApi().LF_GetVersion());
        // The version bytes are read as ASCII text.
        return version == null ? null : new String(version, StandardCharsets.US_ASCII);
    }
}
