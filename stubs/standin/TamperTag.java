package standin;

import java.util.Arrays;

/**
 * Stand-in: a tamper tag, a UHF tag with a loop through the seal it guards. Its chip keeps the loop's state in word 4
 * of the reserved bank, after the passwords: 0000 while the loop is closed, 0001 once it was opened.
 */
public class TamperTag extends UhfTag {

    public static final int STATE_WORD = 4;

    public TamperTag(String epcHex, String tidHex, String userHex) {
        super(epcHex, tidHex, userHex);
        banks[RESERVED] = Arrays.copyOf(banks[RESERVED], STATE_WORD * 2 + 2);
    }

    /** The seal is broken. */
    public TamperTag open() {
        banks[RESERVED][STATE_WORD * 2 + 1] = 1;
        return this;
    }
}
