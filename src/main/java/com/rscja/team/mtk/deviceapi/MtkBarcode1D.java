package com.rscja.team.mtk.deviceapi;

import com.rscja.deviceapi.interfaces.IBarcode1D;

/** The 1D scan engine on the mtk backend: driven as the 2D one, on its own port, whose baud rate can be set. */
public class MtkBarcode1D extends MtkBarcode2D implements IBarcode1D {

    private static MtkBarcode1D single;

    private MtkBarcode1D() {
        // Engine 1 is passed to every device call the 2D base makes.
        super(1);
    }

    public static synchronized MtkBarcode1D getInstance() {
        if (single == null) {
            single = new MtkBarcode1D();
        }
        return single;
    }

    @Override
    public boolean setBaudrate(int baudrate) {
        // Only a return of 0 counts as success.
        return getDeviceAPI().BarcodeSetBaudrate(engine, baudrate) == 0;
    }
}
