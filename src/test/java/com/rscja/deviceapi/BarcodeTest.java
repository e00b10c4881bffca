package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.team.mtk.deviceapi.MtkBarcode1D;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;
import com.rscja.team.qcom.deviceapi.QcomBarcode2D;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;

import standin.BarcodeInFront;

/**
 * The facades pick their engine once, on first use: Barcode1D is first used on a qcom device and Barcode2D on an mtk
 * one; the other team's engine is driven through its own public class.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    private static final String QCOM = "qualcomm.8953.A8";
    private static final String MTK = "mtk.6765.C72";

    @After
    public void tearDown() {
        BarcodeInFront.remove();
    }

    @Test
    public void scan1DReturnsTheBarcodeInFrontOnBothTeams() throws Exception {
        // The property must be set before the facade's first getInstance, because the engine is
        // chosen on first use.
        ShadowSystemProperties.override("ro.cw.model", QCOM);
        Barcode1D qcom = Barcode1D.getInstance();
        assertTrue(qcom.open());
        // The 1D engine sits under key 1 of barcodePorts, and the 2D engine below under key 2.
        assertEquals(DeviceConfiguration_qcom.builder1DConfiguration().getUart(),
                DeviceAPI.getInstance().barcodePorts.get(1));
        assertTrue(qcom.setBaudrate(115200));
        // The cast unboxes the stored Integer, so assertEquals(long, long) is chosen over the
        // Object overload.
        assertEquals(115200, (int) DeviceAPI.getInstance().barcodeBaudrates.get(1));
        BarcodeInFront.place("6901234567892", "EAN13");
        assertEquals("6901234567892", qcom.scan());
        assertTrue(qcom.close());
        assertFalse(qcom.isPowerOn());

        ShadowSystemProperties.override("ro.cw.model", MTK);
        MtkBarcode1D mtk = MtkBarcode1D.getInstance();
        assertTrue(mtk.open());
        assertTrue(mtk.isPowerOn());
        // The mtk model key is built from the report "mtk.6765.C72" as model, then chip:
        // "C72_6765".
        assertEquals("C72_6765", com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().barcodeModels.get(1));
        assertArrayEquals("6901234567892".getBytes(StandardCharsets.UTF_8), mtk.scanBarcode());
        assertTrue(mtk.close());
    }

    @Test
    public void scan2DReturnsTheBarcodeInFrontOnBothTeams() throws Exception {
        ShadowSystemProperties.override("ro.cw.model", MTK);
        Barcode2D mtk = Barcode2D.getInstance();
        assertTrue(mtk.open(null));
        assertTrue(com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().barcodeModels.containsKey(2));
        BarcodeInFront.place("https://example.org/2d", "QR");
        assertEquals("https://example.org/2d", mtk.scan());
        assertTrue(mtk.close());

        ShadowSystemProperties.override("ro.cw.model", QCOM);
        // Barcode2D is already bound to mtk, so the qcom 2D engine is reached through
        // QcomBarcode2D.
        QcomBarcode2D qcom = QcomBarcode2D.getInstance();
        assertTrue(qcom.open());
        assertEquals(DeviceConfiguration_qcom.builder2DConfiguration().getUart(),
                DeviceAPI.getInstance().barcodePorts.get(2));
        assertEquals("https://example.org/2d", new String(qcom.scanBarcode(), StandardCharsets.UTF_8));
        assertTrue(qcom.close());
    }

    @Test
    public void aScanFindsNothingWhenTimedOutStoppedOrClosed() throws Exception {
        ShadowSystemProperties.override("ro.cw.model", QCOM);
        Barcode1D scanner = Barcode1D.getInstance();
        // The time-out is in seconds: 1 here gives the scan of at least 1000 ms checked below.
        scanner.setTimeOut(1);

        // Closed: the engine is not lit, and its baud rate cannot be set.
        BarcodeInFront.place("123", "CODE128");
        assertNull(scanner.scan());
        // Setting the baud rate fails while the engine is closed.
        assertFalse(scanner.setBaudrate(9600));
        BarcodeInFront.remove();

        // Open, nothing in front: the time-out ends the scan.
        assertTrue(scanner.open());
        long start = System.currentTimeMillis();
        assertNull(scanner.scan());
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // Stopped from another thread while it waits.
        scanner.setTimeOut(30);
        new Thread(() -> {
            sleep(200);
            scanner.stopScan();
        }).start();
        start = System.currentTimeMillis();
        assertNull(scanner.scanBarcode());
        assertTrue(System.currentTimeMillis() - start < 10000);
        scanner.close();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the thread's owner can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
