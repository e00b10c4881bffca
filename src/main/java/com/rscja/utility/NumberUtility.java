package com.rscja.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtility {

    /** Rounds half up to the given number of decimals. */
    public static float round(int decimals, float value) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }
}
