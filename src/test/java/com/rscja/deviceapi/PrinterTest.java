/*
 * Checks the printer facade by the exact bytes that reach PrinterPaper, which records sent data,
 * firmware, font and paper state. Each test sets an mtk model, resets the paper and takes the
 * instance; tearDown restores the settings the tests change. Output only goes through after init
 * or openPrinterSerialPort, and status callbacks arrive on the main looper, so the tests idle it
 * while waiting.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.rscja.deviceapi.Printer.BarcodeType;
import com.rscja.deviceapi.Printer.PrinterStatus;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.team.mtk.deviceapi.DeviceAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PrinterPaper;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private Printer printer;

    @Before
    public void setUp() throws Exception {
        // Printer.getInstance reads ro.cw.model, so the model is set before it runs.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        PrinterPaper.reset();
        printer = Printer.getInstance();
    }

    @After
    public void tearDown() {
        printer.free();
        printer.setPrinterStatusCallBackEnable(true);
        printer.setPrinterStatusCallBack(null);
        printer.setPrinterType(1);
    }

    /**
     * Casts each int to a byte so values such as 0xFF can be listed without casts; 0xFF becomes
     * -1.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void initFreeAndThePortAndGpioLines() throws Exception {
        assertTrue(printer.init(0));
        printer.print("A");
        assertTrue(printer.free());
        printer.print("B");
        assertTrue(printer.openPrinterSerialPort(true));
        printer.print("C");
        // Only A and C appear: B was printed after free closed the port, and openPrinterSerialPort
        // reopened it.
        assertArrayEquals("AC".getBytes(), PrinterPaper.sent());

        // The printer's GPIO lines are driven on Android 11 (SDK 30).
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Map<Integer, Boolean> gpio = DeviceAPI.getInstance().gpio;
            gpio.clear();
            assertTrue(printer.initPrinterGpio(false));
            // initPrinterGpio(false) sets all five lines true; releasePrinterGpio clears 165, 172
            // and 46 but leaves 107 and 174 true.
            assertEquals(Map.of(107, true, 165, true, 174, true, 172, true, 46, true), gpio);
            assertTrue(printer.releasePrinterGpio());
            assertEquals(Map.of(107, true, 165, false, 174, true, 172, false, 46, false), gpio);
        } finally {
            // Restoring SDK_INT keeps the forced value from leaking into other tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void printsTextBytesBarcodesBitmapsAndFeed() throws Exception {
        assertTrue(printer.init(0));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        printer.print("Hi");
        printer.print("价", "UTF-8");
        printer.print("价");
        printer.print(bytes(0x0A));
        printer.setFeedRow(3);
        expected.write("Hi".getBytes());
        expected.write("价".getBytes("UTF-8"));
        // Without a charset, print encodes text as GBK, so 价 is sent once as UTF-8 and once as
        // GBK.
        expected.write("价".getBytes("GBK"));
        // setFeedRow(3) appends ESC d 3 after the 0x0A that was printed.
        expected.write(bytes(0x0A, 0x1B, 0x64, 3));

        // Indexed by ordinal, so there must be one valid sample per BarcodeType in declaration
        // order.
        String[] data = {"01234567890", "012345", "012345678901", "0123456", "CODE-39", "1234", "A123B", "Code93",
                "{BNo.128", "0101234"};
        for (BarcodeType type : BarcodeType.values()) {
            String content = data[type.ordinal()];
            printer.print(content, type);
            // GS k with type 0x41 + ordinal, then the length: for ordinal 0, 0x41 followed by 11
            // for "01234567890".
            expected.write(bytes(0x1D, 0x6B, 0x41 + type.ordinal(), content.length()));
            expected.write(content.getBytes());
        }

        // A 2 × 24 bitmap with a black left column and a white right one.
        Bitmap bitmap = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 24; y++) bitmap.setPixel(0, y, Color.BLACK);
        printer.print(bitmap);
        printer.print(bitmap, 300);
        printer.print(bitmap, 0, 100);
        // print(bitmap) and print(bitmap, 300) each send line spacing 0, then ESC * mode 33 for
        // width 2, three 0xFF bytes for the black column, three zero bytes for the white one, and
        // a newline.
        byte[] rows24 = bytes(0x1B, 0x33, 0, 0x1B, 0x2A, 33, 2, 0, 0xFF, 0xFF, 0xFF, 0, 0, 0, '\n');
        expected.write(rows24);
        expected.write(rows24);
        expected.write(bytes(0x1B, 0x33, 0));
        // print(bitmap, 0, 100) sends line spacing once, then 24 rows as three 8-dot bands, each
        // with one byte per column: 0xFF for black, 0 for white.
        for (int row = 0; row < 3; row++) expected.write(bytes(0x1B, 0x2A, 0, 2, 0, 0xFF, 0, '\n'));

        assertArrayEquals(expected.toByteArray(), PrinterPaper.sent());
    }

    @Test
    public void settingsSendTheirEscPosCommands() {
        assertTrue(printer.init(1));
        printer.setPrintSpeed(2);
        printer.setPrintLeftMargin(4);
        printer.setPrintRightMargin(5);
        printer.setPrintRowSpacing(30);
        printer.setPrintCodePage(15);
        printer.setBarcodeHeight(80);
        printer.setBarcodeWidth(3);
        printer.setBarcodeHRI(2);
        printer.restoreDefault();
        printer.setPrinterType(0);
        printer.setPrintGrayLevel(5);
        printer.setPrintCharacterStyle(true, true, false, false, true, false, false);
        printer.clearCache();

        // restoreDefault still leaves getPrintCodePage at 15, and setPrinterType(0) is reflected
        // by getPrinterType.
        assertEquals(15, printer.getPrintCodePage());
        assertEquals(0, printer.getPrinterType());
        // Bytes appear in call order; setPrinterType adds none, which is why ESC @ is followed
        // directly by the gray-level command 0x1B 0x6D 5.
        assertArrayEquals(bytes(0x1C, 0x73, 2, 0x1B, 0x6C, 4, 0x1B, 0x51, 5, 0x1B, 0x33, 30, 0x1B, 0x74, 15,
                0x1D, 0x68, 80, 0x1D, 0x77, 3, 0x1D, 0x48, '2', 0x1B, 0x40, 0x1B, 0x6D, 5, 0x1B, 0x21, 0x16,
                0x10, 0x14, 8, 1, 3, 0x14, 1, 6, 2, 8), PrinterPaper.sent());
    }

    /**
     * Polls for up to 100 × 20 ms = 2 s, idling the main looper each time so queued status
     * callbacks reach seen.
     */
    private static void await(List<PrinterStatus> seen, PrinterStatus status) throws InterruptedException {
        for (int i = 0; i < 100 && !seen.contains(status); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(status + " in " + seen, seen.contains(status));
    }

    @Test
    public void statusCallbackFollowsThePaperWhileEnabled() throws Exception {
        List<PrinterStatus> seen = new ArrayList<>();
        printer.setPrinterStatusCallBack(seen::add);
        assertTrue(printer.init(0));
        await(seen, PrinterStatus.NORMAL);
        PrinterPaper.takeOut();
        await(seen, PrinterStatus.LACKOFPAPER);

        printer.setPrinterStatusCallBackEnable(false);
        // Draining callbacks posted before disabling keeps them out of the emptied list.
        ShadowLooper.idleMainLooper();
        seen.clear();
        // 300 ms with nothing reported shows that polling callbacks stop while disabled.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), seen);

        PrinterPaper.load();
        printer.setPrinterStatusCallBackEnable(true);
        await(seen, PrinterStatus.NORMAL);
    }

    @Test
    public void versionFirmwareAndFontUpgrade() {
        assertTrue(printer.openPrinterSerialPort(true));
        assertEquals("0100", printer.getVersion());
        assertTrue(printer.initFW());
        assertTrue(printer.eraseFW(4));
        assertTrue(printer.upgradeFW(0, 4, 2, bytes(1, 2)));
        assertTrue(printer.upgradeFW(2, 4, 2, bytes(3, 0xF0)));
        assertArrayEquals(bytes(1, 2, 3, 0xF0), PrinterPaper.firmware());
        // 1 + 2 + 3 + 0xF0 = 246, the sum of the four firmware bytes read as unsigned values.
        assertTrue(printer.verifyFW(1 + 2 + 3 + 0xF0));
        assertTrue(printer.eraseFlash());
        assertTrue(printer.upgradeFont(0, 1, 3, bytes(7, 8, 9)));
        assertArrayEquals(bytes(7, 8, 9), PrinterPaper.font());
    }

    @Test
    public void rawExchangeWithTheStatusCallbackOff() {
        assertTrue(printer.init(1));
        // With the callback off, sendData returns 3 bytes written; the last test gets -1 for the
        // same call with the callback still on.
        printer.setPrinterStatusCallBackEnable(false);
        byte[] query = bytes(0x10, 0x04, 0x04);
        byte[] reply = new byte[4];
        assertEquals(3, printer.sendData(query));
        assertEquals(1, printer.receiveData(reply));
        assertEquals(0x12, reply[0]);
        PrinterPaper.takeOut();
        assertEquals(1, printer.sendAndReceiveData(query, reply));
        // The status reply changes from 0x12 to 0x72 once the paper is out, setting bits 5 and 6.
        assertEquals(0x72, reply[0]);
    }

    @Test
    public void refusedBarcodesAClosedPortAndRefusedRequests() throws Exception {
        // Before init nothing reaches the paper, whether text or a feed.
        printer.print("before init");
        printer.setFeedRow(1);
        assertEquals(0, PrinterPaper.sent().length);

        assertTrue(printer.init(1));
        // Invalid contents throw before any byte is sent: too short for UPC_A, a letter in JAN13,
        // no start or stop letter for CODEBAR, and a non-ASCII character for CODE128.
        assertThrows(PrinterBarcodeInvalidException.class, () -> printer.print("0123", BarcodeType.UPC_A));
        assertThrows(PrinterBarcodeInvalidException.class, () -> printer.print("01234567890A", BarcodeType.JAN13_YEAN13));
        assertThrows(PrinterBarcodeInvalidException.class, () -> printer.print("1234", BarcodeType.CODEBAR));
        assertThrows(PrinterBarcodeInvalidException.class, () -> printer.print("价", BarcodeType.CODE128));
        assertEquals(0, PrinterPaper.sent().length);

        assertEquals(-1, printer.sendData(bytes(0x10, 0x04, 0x04)));
        // Checksum 7 does not match the firmware, and initFW, which succeeded on type 1, fails on
        // type 0.
        assertFalse(printer.verifyFW(7));
        printer.setPrinterType(0);
        assertFalse(printer.initFW());
    }
}
