package com.rscja.infowedge.utils;

/**
 * Parses the numbers that settings and rules hold as text; text that is no number gives the
 * default instead of an exception.
 */
public class IntegerUtils {

    /**
     * Decimal, with 0 as the default, so "abc" and null both give 0.
     */
    public static int parseInt(String s) {
        return parseInt(s, 0, 10);
    }

    public static int parseInt(String s, int defaultValue, int radix) {
        if (s == null)
            return defaultValue;
        try {
            // Trimmed first, so " 12 " gives 12 rather than the default.
            return Integer.parseInt(s.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
