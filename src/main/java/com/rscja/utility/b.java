package com.rscja.utility;

/** The short name under which the location controllers call {@link NumberUtility#round(int, float)}. */
public class b {

    public static float a(int decimals, float value) {
        return NumberUtility.round(decimals, value);
    }
}
