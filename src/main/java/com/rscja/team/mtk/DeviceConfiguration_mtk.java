/*
 * Builds one module configuration from the running device: getModel joins the reported model and
 * CPU into one key, uarts maps that key to three port paths, and each builder takes one path and
 * fixes a baud rate for its module. Nothing is cached, so every builder reads the device info
 * again. A built object can have its name and port changed through the setters, but its baud rate
 * is fixed.
 */
package com.rscja.team.mtk;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

/**
 * The device name (model), serial port and baud rate of a module on the mtk backend. The model is "MODEL_CPU" from
 * what the device reports (CWDeviceInfo), e.g. "C72_6765"; the ports are those of the mtk models in
 * DeviceConfiguration_qcom.
 */
public class DeviceConfiguration_mtk {
    private String deviceName;
    private String uart;
    private int baudrate;

    public static final String C6000_6735 = "C6000_6735";
    public static final String H100_6735 = "H100_6735";
    public static final String C70_6735 = "C70_6735";
    public static final String C72_6735 = "C72_6735";
    public static final String C70_6763 = "C70_6763";
    public static final String C71_6763 = "C71_6763";
    public static final String C72_6763 = "C72_6763";
    public static final String C70_6765 = "C70_6765";
    public static final String C71_6765 = "C71_6765";
    public static final String C72_6765 = "C72_6765";
    public static final String C75_6765 = "C75_6765";
    public static final String C76_6765 = "C76_6765";
    public static final String C5_6765 = "C5_6765";
    public static final String CW103_6765 = "CW103_6765";

    private DeviceConfiguration_mtk(String deviceName, String uart, int baudrate) {
        this.deviceName = deviceName;
        this.uart = uart;
        this.baudrate = baudrate;
    }

    public static String getModel() {
        CWDeviceInfo info = CWDeviceInfo.getDeviceInfo();
        // Upper-casing lets the key match the constants above, e.g. model "c72" and CPU "6765"
        // give "C72_6765".
        return (info.getModel() + "_" + info.getCpu()).toUpperCase();
    }

    /** The ports of the model: {main uart, UHF, fingerprint}. */
    private static String[] uarts(String model) {
        // The CPU suffix is tested before any single model, so every _6765 model gets the MT3/S1
        // table and only CW103_6765 moves its fingerprint port to ttyS0.
        if (model.endsWith("_6765")) {
            return new String[]{"/dev/ttyMT3", "/dev/ttyS1", model.equals(CW103_6765) ? "/dev/ttyS0" : "/dev/ttyS1"};
        }
        if (model.endsWith("_6763")) {
            return new String[]{"/dev/ttyMT1", "/dev/ttyMT1", "/dev/ttyMT1"};
        }
        if (model.equals(C6000_6735)) {
            return new String[]{"/dev/ttyMT2", "/dev/ttyMT2", "/dev/ttyMT0"};
        }
        // Any key not matched above lands here, including models that are not among the constants,
        // and gets ttyMT3 for all three ports except the H100_6735 fingerprint port.
        return new String[]{"/dev/ttyMT3", "/dev/ttyMT3", model.equals(H100_6735) ? "/dev/ttyMT0" : "/dev/ttyMT3"};
    }

    public static DeviceConfiguration_mtk builderUHFConfiguration() throws ConfigurationException {
        String model = getModel();
        // UHF takes entry 1 of the table at 115200 baud.
        return new DeviceConfiguration_mtk(model, uarts(model)[1], 115200);
    }

    public static DeviceConfiguration_mtk builderFingerprintConfiguration() throws ConfigurationException {
        String model = getModel();
        // The fingerprint reader takes entry 2 at 57600 baud.
        return new DeviceConfiguration_mtk(model, uarts(model)[2], 57600);
    }

    public static DeviceConfiguration_mtk builderPrinterConfiguration() throws ConfigurationException {
        String model = getModel();
        // The printer and the RFID builder below share entry 0, the main port, and differ only in
        // baud rate (9600 here, 115200 there).
        return new DeviceConfiguration_mtk(model, uarts(model)[0], 9600);
    }

    public static DeviceConfiguration_mtk builderRFIDConfiguration() throws ConfigurationException {
        String model = getModel();
        return new DeviceConfiguration_mtk(model, uarts(model)[0], 115200);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUart() {
        return uart;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    public int getBaudrate() {
        return baudrate;
    }
}
