package standin;

import java.util.Arrays;

/**
 * Stand-in: a sensor tag that hands the reader raw codes to convert. In its reserved bank, word 12 the sensor code
 * (what its sensing element reads, set by a run), word 13 the on-chip RSSI code (0..31, from the power it receives),
 * word 14 the temperature code; it measures them when a reader reads that bank. In its USER bank, words 8-11, its
 * calibration: temperature code and temperature (tenths of a degree C) at two points, written at the factory from its
 * sensor's line, code = 2000 + 20 a degree.
 */
public class TempCodeTag extends UhfTag {

    public static final int SENSOR_CODE = 12, CALIBRATION = 8;

    private float celsius = 20;
    private int sensorCode;

    public TempCodeTag(String epcHex, String tidHex, String userHex) {
        super(epcHex, tidHex, userHex);
        banks[RESERVED] = Arrays.copyOf(banks[RESERVED], (SENSOR_CODE + 3) * 2);
        banks[USER] = Arrays.copyOf(banks[USER], Math.max(banks[USER].length, (CALIBRATION + 4) * 2));
        put(USER, CALIBRATION, code(0), 0, code(50), 500);
        refresh();
    }

    public TempCodeTag temperature(float celsius) {
        this.celsius = celsius;
        refresh();
        return this;
    }

    public TempCodeTag sensorCode(int code) {
        sensorCode = code;
        refresh();
        return this;
    }

    @Override
    public UhfTag at(int antenna, int rssi) {
        super.at(antenna, rssi);
        refresh();
        return this;
    }

    @Override
    public byte[] read(byte[] password, int bank, int wordPtr, int wordCount) throws Refused {
        if (bank == RESERVED) refresh();
        return super.read(password, bank, wordPtr, wordCount);
    }

    private void refresh() {
        put(RESERVED, SENSOR_CODE, sensorCode, Math.max(0, Math.min(31, rssi + 80)), code(celsius));
    }

    private static int code(float celsius) {
        return Math.round(2000 + 20 * celsius);
    }

    private void put(int bank, int word, int... values) {
        for (int i = 0; i < values.length; i++) {
            banks[bank][(word + i) * 2] = (byte) (values[i] >> 8);
            banks[bank][(word + i) * 2 + 1] = (byte) values[i];
        }
    }
}
