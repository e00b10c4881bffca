package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IBarcode1D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

/** The 1D scan engine on the qcom backend: driven as the 2D one, on its own port, whose baud rate can be set. */
public class QcomBarcode1D extends QcomBarcode2D implements IBarcode1D {

    /**
     * Kept apart from QcomBarcode2D's singleton, so both engines can exist at once.
     */
    private static QcomBarcode1D single;

    private QcomBarcode1D(DeviceConfiguration_qcom config) {
        super(1, config);
    }

    public static synchronized QcomBarcode1D getInstance() throws ConfigurationException {
        if (single == null) {
            single = new QcomBarcode1D(DeviceConfiguration_qcom.builder1DConfiguration());
        }
        return single;
    }

    @Override
    public boolean setBaudrate(int baudrate) {
        // Sent for this instance's engine only; 0 from the device means success.
        return getDeviceAPI().BarcodeSetBaudrate(engine, baudrate) == 0;
    }
}
