/*
 * Keeps a fixed table of scanner parameters, each with a number, a default value, a display title
 * and an allowed range, and answers lookups on it by number. The table is filled once when the
 * class loads and is only read afterwards. ZebraInput uses these defaults to reset parameters a
 * profile no longer sets, and isParamValValid checks a value against a row's range.
 * checkDefaultValue reads every listed parameter back through the input registered with setInput
 * and logs each one that differs from its default.
 */
package com.rscja.infowedge.input.zebra;

import com.rscja.infowedge.utils.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ZebraParamUtils {

    private static final String TAG = "ZebraParamUtils";

    /**
     * Set by ZebraInputFactory.createInput. It stays null until then and afterwards holds only the
     * most recently created input.
     */
    private static ZebraInput mInput;

    /**
     * Several rows share the title Length1 or Length2, so the number, not the title, identifies a
     * row.
     */
    private static List<ZebraParam> mParamList;

    /**
     * One table row. A minVal or maxVal of -1 means that side of the range is not checked.
     */
    public static class ZebraParam {
        private String paramTitle;
        private int paramNum;
        private int paramDefaultVal;
        private int minVal;
        private int maxVal;

        public void setMaxVal(int maxVal) {
            this.maxVal = maxVal;
        }

        public void setMinVal(int minVal) {
            this.minVal = minVal;
        }

        public void setParamDefaultVal(int paramDefaultVal) {
            this.paramDefaultVal = paramDefaultVal;
        }

        public void setParamNum(int paramNum) {
            this.paramNum = paramNum;
        }

        public void setParamTitle(String paramTitle) {
            this.paramTitle = paramTitle;
        }

        public String getParamTitle() {
            return paramTitle;
        }

        public int getParamNum() {
            return paramNum;
        }

        public int getParamDefaultVal() {
            return paramDefaultVal;
        }

        public int getMinVal() {
            return minVal;
        }

        public int getMaxVal() {
            return maxVal;
        }

        /**
         * Rows built this way have no range, so isParamValValid accepts any value for them.
         */
        public ZebraParam(int paramNum, int paramDefaultVal, String paramTitle) {
            this.paramNum = paramNum;
            this.paramDefaultVal = paramDefaultVal;
            this.paramTitle = paramTitle;

            this.minVal = -1;
            this.maxVal = -1;
        }

        /**
         * Every row in the static table uses this form; minVal and maxVal are inclusive bounds.
         */
        public ZebraParam(int paramNum, int paramDefaultVal, String paramTitle, int minVal, int max) {
            this.paramNum = paramNum;
            this.paramDefaultVal = paramDefaultVal;
            this.paramTitle = paramTitle;

            this.minVal = minVal;
            this.maxVal = max;
        }
    }


    static {
        // Numbers mix decimal and hex, e.g. 0x2D is 45 and 0x012A is 298. Check a new row's number
        // against existing ones in both bases, because findAny does not say which duplicate it
        // returns.
        mParamList = new ArrayList<>();
        mParamList.add(new ZebraParam(586, 0x00, "Inverse 1D", 0, 2));
        mParamList.add(new ZebraParam(1288, 0x01, "1D Quiet Zone Level", 0, 3));
        mParamList.add(new ZebraParam(716, 0x00, "LCD Mode", 0, 1));
        // ZebraPowerOnState writes 2 to 402 at trigger press, and this default 0 is what the next
        // ZebraInput.init writes back.
        mParamList.add(new ZebraParam(402, 0x00, "Picklist Mode", 0, 2));
        // The default 0x63 (99) equals the maximum and the minimum is 5, so a value of 4 fails
        // isParamValValid.
        mParamList.add(new ZebraParam(136, 0x63, "Decode Session Timeout", 5, 0x63));

        mParamList.add(new ZebraParam(0x2D, 0x00, "Transmit Code ID Character", 0, 2));
        mParamList.add(new ZebraParam(77, 1, "Security Level", 0, 3));
        mParamList.add(new ZebraParam(0x012A, 0x01, "Decoding Illumination", 0, 1));
        mParamList.add(new ZebraParam(0x0132, 0x01, "Decode Aiming Pattern", 0, 1));

        // The default 0x0A (10) is also the top of the 0 to 10 range.
        mParamList.add(new ZebraParam(0x02FC, 0x0A, "Illumination Power Level", 0, 0x0A));

        // A negative number is still an ordinary row; lookups, range checks and checkDefaultValue
        // treat it like any other.
        mParamList.add(new ZebraParam(-10, 0, "Fast mode", 0, 1));

        mParamList.add(new ZebraParam(1, 1, "UPC-A", 0, 1));
        mParamList.add(new ZebraParam(2, 1, "UPC-E", 0, 1));
        mParamList.add(new ZebraParam(0xC, 0x00, "UPC-E1", 0, 1));
        mParamList.add(new ZebraParam(0x04, 0x01, "EAN-8/JAN 8", 0, 1));
        mParamList.add(new ZebraParam(0x03, 0x01, "EAN-13/JAN 13", 0, 1));
        mParamList.add(new ZebraParam(0x53, 0x00, "Bookland EAN", 0, 1));
        mParamList.add(new ZebraParam(0x28, 0x01, "Transmit UPC-A Check Digit", 0, 1));
        mParamList.add(new ZebraParam(0x29, 0x01, "Transmit UPC-E Check Digit", 0, 1));
        mParamList.add(new ZebraParam(0x2A, 0x01, "Transmit UPC-E1 Check Digit", 0, 1));
        mParamList.add(new ZebraParam(0x22, 0x01, "UPC-A Preamble", 0, 2));
        mParamList.add(new ZebraParam(0x23, 0x01, "UPC-E Preamble", 0, 2));
        mParamList.add(new ZebraParam(0x24, 0x01, "UPC-E1 Preamble", 0, 2));
        mParamList.add(new ZebraParam(0x25, 0x00, "Convert UPC-E to A", 0, 1));
        mParamList.add(new ZebraParam(0x26, 0x00, "Convert UPC-E1 to A", 0, 1));
        mParamList.add(new ZebraParam(0x27, 0x00, "EAN-8/JAN-8 Extend", 0, 1));
        mParamList.add(new ZebraParam(0x0269, 0x00, "ISSN EAN", 0, 1));
        mParamList.add(new ZebraParam(0x10, 0x00, "Decode UPC/EAN/JAN Supplementals", 0, 12));

        mParamList.add(new ZebraParam(8, 1, "Code 128", 0, 1));
        // Each Length1/Length2 pair follows the row of its symbology and allows 0 to 0x37 (55).
        mParamList.add(new ZebraParam(0xD1, 0x00, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0xD2, 0x00, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x0E, 0x01, "GS1-128", 0, 1));
        mParamList.add(new ZebraParam(0x54, 0x01, "ISBT 128", 0, 1));
        mParamList.add(new ZebraParam(0x0241, 0x00, "ISBT Concatenation", 0, 2));
        mParamList.add(new ZebraParam(0x0242, 0x00, "Check ISBT Table", 0, 1));

        mParamList.add(new ZebraParam(0x00, 0x01, "Code 39", 0, 1));
        // Length defaults differ per symbology: here 2 and 0x37, while the Code 128 pair defaults
        // both to 0.
        mParamList.add(new ZebraParam(0x12, 0x02, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x13, 0x37, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x30, 0x00, "Code 39 Check Digit Verification", 0, 1));
        mParamList.add(new ZebraParam(0x0D, 0x00, "Trioptic Code 39", 0, 1));
        mParamList.add(new ZebraParam(0x56, 0x00, "Convert Code 39 to Code 32", 0, 1));
        mParamList.add(new ZebraParam(0xE7, 0x00, "Code 32 Prefix", 0, 1));
        mParamList.add(new ZebraParam(0x2B, 0x00, "Transmit Code 39 Check Digit", 0, 1));
        mParamList.add(new ZebraParam(0x11, 0x00, "Code 39 Full ASCII Conversion", 0, 1));
        mParamList.add(new ZebraParam(0x04B9, 0x00, "Code 39 Reduced Quiet Zone", 0, 1));

        mParamList.add(new ZebraParam(0x09, 0x00, "Code 93", 0, 1));
        mParamList.add(new ZebraParam(0x1A, 0x04, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x1B, 0x37, "Length2", 0, 0x37));

        mParamList.add(new ZebraParam(0x0A, 0x00, "Code 11", 0, 1));
        mParamList.add(new ZebraParam(0x1C, 0x04, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x1D, 0x37, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x34, 0x00, "Code 11 Check Digit Verification", 0, 1));
        mParamList.add(new ZebraParam(0x2F, 0x00, "Transmit Code 11 Check Digit", 0, 1));

        mParamList.add(new ZebraParam(0x06, 0x01, "Interleaved 2 of 5", 0, 1));
        mParamList.add(new ZebraParam(0x16, 0x0E, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x17, 0x00, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x31, 0x00, "I 2 of 5 Check Digit Verification", 0, 1));
        mParamList.add(new ZebraParam(0x2C, 0x00, "Transmit I 2 of 5 Check Digit", 0, 1));

        mParamList.add(new ZebraParam(0x05, 0x00, "Discrete (Standard) 2 of 5", 0, 1));
        mParamList.add(new ZebraParam(0x14, 0x0C, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x15, 0x00, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x07, 0x00, "Codabar", 0, 1));
        mParamList.add(new ZebraParam(0x18, 0x05, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x19, 0x37, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x36, 0x00, "CLSI Editing", 0, 1));
        mParamList.add(new ZebraParam(0x37, 0x00, "NOTIS Editing", 0, 1));

        mParamList.add(new ZebraParam(0x0B, 0x00, "MSI", 0, 1));
        mParamList.add(new ZebraParam(0x1E, 0x04, "Length1", 0, 0x37));
        mParamList.add(new ZebraParam(0x1F, 0x37, "Length2", 0, 0x37));
        mParamList.add(new ZebraParam(0x32, 0x00, "MSI Check Digits", 0, 1));
        mParamList.add(new ZebraParam(0x2E, 0x00, "Transmit MSI Check Digit", 0, 1));
        mParamList.add(new ZebraParam(0x33, 0x01, "MSI Check Digit Algorithm", 0, 1));
        mParamList.add(new ZebraParam(0x0198, 0x00, "Chinese 2 of 5", 0, 1));
        mParamList.add(new ZebraParam(0x0245, 0x00, "Korean 3 of 5", 0, 1));
        mParamList.add(new ZebraParam(0x5A, 0x01, "US Planet", 0, 1));
        mParamList.add(new ZebraParam(0x59, 0x01, "US Postnet", 0, 1));
        mParamList.add(new ZebraParam(0x5B, 0x01, "UK Postal", 0, 1));
        mParamList.add(new ZebraParam(0x0122, 0x01, "Japan Postal", 0, 1));
        mParamList.add(new ZebraParam(0x0123, 0x01, "Australia Post", 0, 1));
        mParamList.add(new ZebraParam(0x018D, 0x00, "Convert GS1 DataBar to UPC/EAN", 0, 1));
        mParamList.add(new ZebraParam(0x0154, 0x00, "GS1 DataBar Expanded", 0, 1));
        mParamList.add(new ZebraParam(0x0153, 0x00, "GS1 DataBar Limited", 0, 1));
        mParamList.add(new ZebraParam(0x02D8, 0x03, "GS1 DataBar Limited Security Level", 0, 3));
        mParamList.add(new ZebraParam(0x0152, 0x01, "GS1 DataBar-14", 0, 1));
        mParamList.add(new ZebraParam(0x0155, 0x00, "Composite CC-C", 0, 1));
        mParamList.add(new ZebraParam(0x0156, 0x00, "Composite CC-A/B", 0, 1));
        mParamList.add(new ZebraParam(0x0173, 0x00, "Composite TLC-39", 0, 1));
        mParamList.add(new ZebraParam(0x0158, 0x00, "UPC Composite Mode", 0, 2));

        mParamList.add(new ZebraParam(0x0F, 0x01, "PDF417", 0, 1));
        mParamList.add(new ZebraParam(0xE3, 0x00, "MicroPDF417", 0, 1));

        mParamList.add(new ZebraParam(0x0124, 0x01, "Data Matrix", 0, 1));
        mParamList.add(new ZebraParam(0x024C, 0x00, "Data Matrix Inverse", 0, 2));
        mParamList.add(new ZebraParam(0x0219, 0x00, "Decode Mirror Images", 0, 2));

        mParamList.add(new ZebraParam(0x0126, 0x01, "MaxiCode", 0, 1));
        mParamList.add(new ZebraParam(0x0125, 0x01, "QR Code", 0, 1));
        mParamList.add(new ZebraParam(0x023D, 0x01, "MicroQR", 0, 1));
        mParamList.add(new ZebraParam(0x023E, 0x01, "Aztec", 0, 1));
        mParamList.add(new ZebraParam(0x024D, 0x00, "Aztec Inverse", 0, 2));

        mParamList.add(new ZebraParam(0x048F, 0x00, "Han Xin", 0, 1));
        mParamList.add(new ZebraParam(0x0490, 0x00, "Han Xin Inverse", 0, 2));
    }

    /**
     * Replaces the registered input. Passing null turns checkDefaultValue into a logged no-op.
     */
    public static void setInput(ZebraInput input) {
        Logs.d(TAG, "setInput()");

        mInput = input;
    }

    private static int readParameterFromZebra(int paramNum) {
        int value = 0;
        if (mInput != null) {
            value = mInput.getNumParameter(paramNum);
        }
        return value;
    }

    private static boolean writeParameterToZebra(int paramNum, int paramVal) {
        if (mInput != null) {
            return mInput.setParameter(paramNum, paramVal);
        }
        return false;
    }


    /**
     * Returns -1 for a number not in the table. No row has a default of -1, so ZebraInput treats
     * -1 as meaning no default and skips the reset.
     */
    public static int getParameterDefaultValue(int paramNum) {
        ZebraParam param = findParamByNum(paramNum);
        if (param == null) {
            return -1;
        }
        // Reads the field directly, since the outer class can see the nested class's private
        // fields.
        return param.paramDefaultVal;
    }

    /**
     * Scans the table linearly on each call and returns null when no row matches; for example, 138
     * is not listed, so it gives null.
     */
    public static ZebraParam findParamByNum(int paramNum) {
        Optional<ZebraParam> optional = mParamList.stream().filter(param -> param.paramNum == paramNum).findAny();
        return optional.orElse(null);
    }

    /**
     * Numbers not in the table are accepted, so only listed parameters are constrained.
     */
    public static boolean isParamValValid(int paramNum, int paramVal) {
        ZebraParam param = findParamByNum(paramNum);
        if (param == null) {
            return true;
        }
        // Example with 586 (range 0 to 2): 3 fails the max check, while 0 and 2 pass because the
        // bounds are inclusive.
        if (param.minVal != -1 && paramVal < param.minVal) {
            return false;
        }
        if (param.maxVal != -1 && paramVal > param.maxVal) {
            return false;
        }
        return true;
    }


    /**
     * Diagnostic only. It reads each listed parameter from the scanner and writes nothing back.
     */
    public static void checkDefaultValue() {
        if (mInput == null) {
            Logs.w(TAG, "checkDefaultValue(): input is null");
            return;
        }

        int total = 0;
        int error = 0;
        for (ZebraParam param : mParamList) {
            total++;
            // If no service is bound, each read returns -1, which matches no default, so every row
            // counts as an error.
            int val = mInput.getNumParameter(param.paramNum);
            if (val != param.paramDefaultVal) {
                error++;
                // Each line shows the title, the value read and the expected default, e.g. "Code
                // 39: -1 != 1" when unbound.
                Logs.e(TAG, "checkDefaultValue() error! " + param.paramTitle + ": " + val + " != " + param.paramDefaultVal);
            }
        }
        Logs.d(TAG, "checkDefaultValue(), total="+total+", error="+error);
    }
}
