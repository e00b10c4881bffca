/*
 * Gives the app one printer object. getInstance creates it once, and its constructor picks the
 * implementation by device team. The methods cover link setup through init, the serial port and
 * GPIO, and raw byte exchange. They also cover print formatting, printing of text, bytes, barcodes
 * and bitmaps, and status reports through PrinterStatusCallBack. Firmware and font upgrades take
 * their data in chunks described by offsets and sizes. Each method passes its arguments to the
 * implementation and returns its result untouched.
 */
package com.rscja.deviceapi;

import android.graphics.Bitmap;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.deviceapi.interfaces.IPrinter;

/**
 * Facade of the thermal printer: forwards every call to the delegate of the device team. Only the mtk team (1) has a
 * printer; on another team the delegate stays unset.
 */
public class Printer implements IPrinter {

    /** The barcode symbologies of ESC/POS GS k (m = 0x41 + ordinal). */
    public enum BarcodeType {
        /**
         * By the rule in the comment above, m follows each constant's position, e.g. CODE128 at
         * ordinal 8 maps to 0x49, so reordering or inserting constants would shift every later
         * mapping.
         */
        UPC_A, UPC_E, JAN13_YEAN13, JAN8_EAN8, CODE39, ITF, CODEBAR, CODE93, CODE128, GS1_128
    }

    /** What the status callback reports. */
    public enum PrinterStatus {
        /**
         * PrinterStatusCallBack.message receives one of these eleven values; which one is chosen
         * depends on the implementation that raises it.
         */
        NORMAL, LEISURE, UNLEISURED, OVERPRESSURE, PRESSUREAXISOPEN, LACKOFPAPER, OVERHEATING, PAPERSTUCK,
        SLICINGERROR, PAPERFINISH, CANCELPAPER
    }

    /**
     * Registered through setPrinterStatusCallBack, which hands the object to the delegate
     * unchanged.
     */
    public interface PrinterStatusCallBack {
        void message(PrinterStatus status);
    }

    private static Printer single;

    /**
     * Static and assigned only in the constructor, which getInstance runs once, so the team choice
     * holds for the whole process.
     */
    private static IPrinter iPrinter;

    private Printer() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iPrinter = com.rscja.team.mtk.deviceapi.MtkPrinter.getInstance();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized Printer getInstance() throws ConfigurationException {
        // Checked and set inside the synchronized getInstance, so concurrent first callers share
        // one facade.
        if (single == null) {
            single = new Printer();
        }
        return single;
    }

    /**
     * None of the methods here are synchronized, unlike most of the fingerprint facades, so
     * concurrent callers reach the delegate at the same time.
     */
    @Override
    public boolean init(int mode) {
        return iPrinter.init(mode);
    }

    @Override
    public boolean free() {
        return iPrinter.free();
    }

    @Override
    public boolean openPrinterSerialPort(boolean upgrade_mode) {
        return iPrinter.openPrinterSerialPort(upgrade_mode);
    }

    @Override
    public boolean initPrinterGpio(boolean upgrade) {
        return iPrinter.initPrinterGpio(upgrade);
    }

    @Override
    public boolean releasePrinterGpio() {
        return iPrinter.releasePrinterGpio();
    }

    /**
     * sendData, receiveData and sendAndReceiveData pass their byte arrays through as given and
     * return the delegate's int.
     */
    @Override
    public int sendData(byte[] sendData) {
        return iPrinter.sendData(sendData);
    }

    @Override
    public int receiveData(byte[] receiveData) {
        return iPrinter.receiveData(receiveData);
    }

    @Override
    public int sendAndReceiveData(byte[] sendByte, byte[] receiveByte) {
        return iPrinter.sendAndReceiveData(sendByte, receiveByte);
    }

    @Override
    public void setPrinterStatusCallBack(PrinterStatusCallBack statusCallBack) {
        iPrinter.setPrinterStatusCallBack(statusCallBack);
    }

    @Override
    public void setPrinterStatusCallBackEnable(boolean b) {
        iPrinter.setPrinterStatusCallBackEnable(b);
    }

    @Override
    public void setPrinterType(int type) {
        iPrinter.setPrinterType(type);
    }

    @Override
    public int getPrinterType() {
        return iPrinter.getPrinterType();
    }

    @Override
    public void restoreDefault() {
        iPrinter.restoreDefault();
    }

    @Override
    public void clearCache() {
        iPrinter.clearCache();
    }

    @Override
    public void print(String content) {
        iPrinter.print(content);
    }

    @Override
    public void print(String content, String fontname) {
        iPrinter.print(content, fontname);
    }

    @Override
    public void print(byte[] content) {
        iPrinter.print(content);
    }

    /**
     * The only print form that declares PrinterBarcodeInvalidException, which reaches the caller
     * from the delegate.
     */
    @Override
    public void print(String content, BarcodeType type) throws PrinterBarcodeInvalidException {
        iPrinter.print(content, type);
    }

    @Override
    public void print(Bitmap mBitmap) {
        iPrinter.print(mBitmap);
    }

    @Override
    public void print(Bitmap mBitmap, int nPaperType) {
        iPrinter.print(mBitmap, nPaperType);
    }

    @Override
    public void print(Bitmap mBitmap, int nType, int nPaperType) {
        iPrinter.print(mBitmap, nType, nPaperType);
    }

    @Override
    public void setFeedRow(int nRow) {
        iPrinter.setFeedRow(nRow);
    }

    @Override
    public void setPrintSpeed(int speed) {
        iPrinter.setPrintSpeed(speed);
    }

    @Override
    public void setPrintGrayLevel(int level) {
        iPrinter.setPrintGrayLevel(level);
    }

    @Override
    public void setPrintLeftMargin(int margin) {
        iPrinter.setPrintLeftMargin(margin);
    }

    @Override
    public void setPrintRightMargin(int margin) {
        iPrinter.setPrintRightMargin(margin);
    }

    @Override
    public void setPrintRowSpacing(int space) {
        iPrinter.setPrintRowSpacing(space);
    }

    /**
     * All seven style flags are forwarded in the order received, so swapping two booleans at a
     * call site changes the style without any error.
     */
    @Override
    public void setPrintCharacterStyle(boolean isBold, boolean isUnderline, boolean isDoubleTall, boolean invertColor,
                                       boolean isDoubleWidth, boolean isitalic, boolean isdeleteLine) {
        iPrinter.setPrintCharacterStyle(isBold, isUnderline, isDoubleTall, invertColor, isDoubleWidth, isitalic,
                isdeleteLine);
    }

    @Override
    public void setPrintCodePage(int codepage) {
        iPrinter.setPrintCodePage(codepage);
    }

    @Override
    public int getPrintCodePage() {
        return iPrinter.getPrintCodePage();
    }

    @Override
    public void setBarcodeHeight(int nHeight) {
        iPrinter.setBarcodeHeight(nHeight);
    }

    @Override
    public void setBarcodeWidth(int nWidth) {
        iPrinter.setBarcodeWidth(nWidth);
    }

    @Override
    public void setBarcodeHRI(int n) {
        iPrinter.setBarcodeHRI(n);
    }

    @Override
    public String getVersion() {
        return iPrinter.getVersion();
    }

    @Override
    public boolean initFW() {
        return iPrinter.initFW();
    }

    /**
     * The firmware and font methods take sizes, offsets and a checksum that only the delegate
     * interprets; this facade checks none of them.
     */
    @Override
    public boolean eraseFW(long file_size) {
        return iPrinter.eraseFW(file_size);
    }

    @Override
    public boolean eraseFlash() {
        return iPrinter.eraseFlash();
    }

    @Override
    public boolean upgradeFW(int offset, int total_size, int size, byte[] data) {
        return iPrinter.upgradeFW(offset, total_size, size, data);
    }

    @Override
    public boolean verifyFW(int sw_checksum) {
        return iPrinter.verifyFW(sw_checksum);
    }

    @Override
    public boolean upgradeFont(int flash_block, int flash_size, int size, byte[] data) {
        return iPrinter.upgradeFont(flash_block, flash_size, size, data);
    }
}
