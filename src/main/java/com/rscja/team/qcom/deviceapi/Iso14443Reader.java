package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

/**
 * The HF reader of the ISO14443 cards on either backend: powers it through the device's native layer and exchanges
 * with the card of its protocol in the field. The mtk classes run the same code on the mtk device. The device answers
 * {status, data...}; status 0 is success.
 */
public abstract class Iso14443Reader extends PowerDevice {

    /** The device's card type numbers. */
    protected static final int TYPE_ISO14443A_CPU = 8, TYPE_ISO14443B = 9;

    /**
     * Chooses the native layer and its configuration; fixed for the life of the instance.
     */
    private final boolean mtk;
    private final int type;
    private final String deviceName, uart;
    private final int baudrate;

    /**
     * Reads the RFID configuration of the chosen backend; throws when it cannot be built.
     */
    protected Iso14443Reader(boolean mtk, int type) throws ConfigurationException {
        this.mtk = mtk;
        this.type = type;
        if (mtk) {
            DeviceConfiguration_mtk configuration = DeviceConfiguration_mtk.builderRFIDConfiguration();
            deviceName = configuration.getDeviceName();
            uart = configuration.getUart();
            baudrate = configuration.getBaudrate();
        } else {
            DeviceConfiguration_qcom configuration = DeviceConfiguration_qcom.builderRFIDConfiguration();
            deviceName = configuration.getDeviceName();
            uart = configuration.getUart();
            baudrate = configuration.getBaudrate();
        }
    }

    private com.rscja.team.mtk.deviceapi.DeviceAPI mtkDevice() {
        return com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance();
    }

    private DeviceAPI qcomDevice() {
        return DeviceAPI.getInstance();
    }

    public synchronized boolean init() {
        int result = mtk ? mtkDevice().HF_Init(deviceName, uart, baudrate) : qcomDevice().HF_Init(deviceName, uart, baudrate);
        // The power flag follows the outcome: on only when the native init returned 0.
        setPowerOn(result == 0);
        return result == 0;
    }

    public synchronized boolean free() {
        int result = mtk ? mtkDevice().HF_Free(deviceName) : qcomDevice().HF_Free(deviceName);
        // Powered off even when the native free fails.
        setPowerOn(false);
        return result == 0;
    }

    /** Resets the card of this protocol: its answer (ATS, or ATQB) in hex, null when no card answers. */
    public String reset() {
        return hex(mtk ? mtkDevice().HF_Reset(type) : qcomDevice().HF_Reset(type));
    }

    /** Sends a command (hex, e.g. an APDU) to the card: its answer in hex, null when no card answers. */
    public String sendCommand(String cmd) {
        byte[] data = StringUtility.hexString2Bytes(cmd);
        return hex(mtk ? mtkDevice().HF_Transceive(type, data, data.length) : qcomDevice().HF_Transceive(type, data, data.length));
    }

    /** Activates the card of this protocol: its UID, null when none answers. */
    protected byte[] activate() {
        return data(mtk ? mtkDevice().HF_Activate(type) : qcomDevice().HF_Activate(type));
    }

    protected byte[] requestAts() {
        return data(mtk ? mtkDevice().HF_Rats() : qcomDevice().HF_Rats());
    }

    /** The data of a device answer {status, data...}, null on an error status (the LF reader answers the same). */
    static byte[] data(byte[] reply) {
        // Null or empty replies and nonzero statuses give null; {0x00} gives an empty array, not
        // null. E.g. {0x00, 0x12, 0x34} gives {0x12, 0x34}.
        if (reply == null || reply.length == 0 || reply[0] != 0) {
            return null;
        }
        return java.util.Arrays.copyOfRange(reply, 1, reply.length);
    }

    static String hex(byte[] reply) {
        byte[] data = data(reply);
        return data == null ? null : StringUtility.bytesHexString(data);
    }
}
