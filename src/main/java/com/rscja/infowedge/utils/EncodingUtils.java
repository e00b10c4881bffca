package com.rscja.infowedge.utils;

import org.mozilla.universalchardet.UniversalDetector;

public class EncodingUtils {

    /** Character Set that is detected automatically */
    private static final String CHARSET_AUTO             = "Auto";

    /** Current Character Set */
    private static String mCharset = CHARSET_AUTO;

    /**
     * Guess the Charset Encoding, falling back to UTF-8
     */
    private static String guessEncoding(byte[] barcodeData) {
        
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(barcodeData, 0, barcodeData.length);
        detector.dataEnd();
        
        String detectedCharsetName = detector.getDetectedCharset();
        detector.reset();
        // The detector returns null when it cannot decide, so callers always get a charset name.
        if (detectedCharsetName == null) {
            detectedCharsetName = "UTF-8";
        }
        
        return detectedCharsetName;
    }    

    /**
     * Set Character Set
     */
    public static void setCharsetName(String charset) {
        // Pass "Auto" to switch back to detection from the data.
        mCharset = charset;
    }
    
    /**
     * Get the actual Character Set
     */
    public static String getCharsetName(byte[] barcodeData) {
        // Only "Auto" triggers detection; any other name is returned as set, with no check that
        // the charset exists.
        String charsetName = mCharset;
        switch (charsetName) {
            case CHARSET_AUTO:
                charsetName = guessEncoding(barcodeData);
                break;
        }
        return charsetName;
    }
}
