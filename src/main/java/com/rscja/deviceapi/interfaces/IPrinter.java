/*
 * Declares the thermal printer API in three layers. Raw serial I/O uses caller-supplied byte
 * arrays and returns int results. Formatting setters and print overloads cover text, raw bytes,
 * barcodes and bitmaps. Firmware and font calls are initFW, eraseFW, eraseFlash, upgradeFW,
 * verifyFW and upgradeFont. Opening the serial port and setting up GPIO each take a boolean
 * upgrade flag.
 */
package com.rscja.deviceapi.interfaces;

import android.graphics.Bitmap;

import com.rscja.deviceapi.Printer.BarcodeType;
import com.rscja.deviceapi.Printer.PrinterStatusCallBack;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;

/** The thermal printer: port and power, ESC/POS printing and settings, status, firmware and font upgrade. */
public interface IPrinter {
    boolean init(int mode);

    boolean free();

    boolean openPrinterSerialPort(boolean upgrade_mode);

    boolean initPrinterGpio(boolean upgrade);

    boolean releasePrinterGpio();

    int sendData(byte[] sendData);

    int receiveData(byte[] receiveData);

    /**
     * Takes both a send buffer and a receive buffer. The caller supplies and sizes the receive
     * array.
     */
    int sendAndReceiveData(byte[] sendByte, byte[] receiveByte);

    void setPrinterStatusCallBack(PrinterStatusCallBack statusCallBack);

    void setPrinterStatusCallBackEnable(boolean b);

    void setPrinterType(int type);

    int getPrinterType();

    void restoreDefault();

    void clearCache();

    void print(String content);

    void print(String content, String fontname);

    void print(byte[] content);

    /**
     * This barcode overload is the only method here declared to throw, with the checked
     * PrinterBarcodeInvalidException, so callers must catch or declare it.
     */
    void print(String content, BarcodeType type) throws PrinterBarcodeInvalidException;

    void print(Bitmap mBitmap);

    /**
     * The three bitmap overloads add a paper type, and then an extra type int placed before the
     * paper type.
     */
    void print(Bitmap mBitmap, int nPaperType);

    void print(Bitmap mBitmap, int nType, int nPaperType);

    void setFeedRow(int nRow);

    void setPrintSpeed(int speed);

    void setPrintGrayLevel(int level);

    void setPrintLeftMargin(int margin);

    void setPrintRightMargin(int margin);

    void setPrintRowSpacing(int space);

    /**
     * Seven boolean style flags are passed in a fixed position order. Because every argument has
     * the same type, swapping two of them compiles and silently changes the style.
     */
    void setPrintCharacterStyle(boolean isBold, boolean isUnderline, boolean isDoubleTall, boolean invertColor,
                                boolean isDoubleWidth, boolean isitalic, boolean isdeleteLine);

    void setPrintCodePage(int codepage);

    int getPrintCodePage();

    void setBarcodeHeight(int nHeight);

    void setBarcodeWidth(int nWidth);

    void setBarcodeHRI(int n);

    String getVersion();

    boolean initFW();

    boolean eraseFW(long file_size);

    boolean eraseFlash();

    /**
     * Every upgradeFW call carries the offset, the total size, the chunk size and the chunk's
     * bytes together.
     */
    boolean upgradeFW(int offset, int total_size, int size, byte[] data);

    boolean verifyFW(int sw_checksum);

    boolean upgradeFont(int flash_block, int flash_size, int size, byte[] data);
}
