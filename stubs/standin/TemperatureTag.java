package standin;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * Stand-in: a battery-assisted temperature logging tag. Its register file lies in the reserved bank from word FILE
 * (after the passwords), word by word:
 * 0 state: bit 0 battery voltage high (3 V or more), 1 light intensity high, 2 logging interrupted, 3 measuring;
 * written, it is a command: 0 clears the log, 1 starts logging, 2 stops it.
 * 1 temperature, hundredths of a degree C (signed); 2 battery voltage, mV; 3 measurements made.
 * 4, 5 lowest and highest temperature set for the log (hundredths, signed); 6 measurement interval, s; 7 log time, s.
 * 8 records logged; from 9 on the records, one a word (hundredths, signed), RECORDS at most.
 * The tag measures when a reader reads its reserved bank and at each record of a log; a run sets what it senses and
 * lets time pass on its clock.
 */
public class TemperatureTag extends UhfTag {

    public static final int FILE = 4, RECORDS = 64;

    /** The temperature from each moment on (seconds on the tag's clock). */
    private final TreeMap<Long, Float> temperatures = new TreeMap<>();
    private float volts = 3.2f;
    private boolean light, interrupted;
    private long now, logStart = -1, logEnd;
    private int measurements;

    public TemperatureTag(String epcHex, String tidHex, String userHex) {
        super(epcHex, tidHex, userHex);
        banks[RESERVED] = Arrays.copyOf(banks[RESERVED], (FILE + 9 + RECORDS) * 2);
        temperature(20);
    }

    public TemperatureTag temperature(float celsius) {
        temperatures.put(now, celsius);
        refresh();
        return this;
    }

    public TemperatureTag battery(float volts) {
        this.volts = volts;
        refresh();
        return this;
    }

    public TemperatureTag light(boolean high) {
        light = high;
        refresh();
        return this;
    }

    /** Lets time pass on the tag's clock. */
    public TemperatureTag pass(int seconds) {
        now += seconds;
        refresh();
        return this;
    }

    @Override
    public byte[] read(byte[] password, int bank, int wordPtr, int wordCount) throws Refused {
        if (bank == RESERVED) {
            measurements++;
            refresh();
        }
        return super.read(password, bank, wordPtr, wordCount);
    }

    @Override
    public void write(byte[] password, int bank, int wordPtr, byte[] data) throws Refused {
        super.write(password, bank, wordPtr, data);
        if (bank == RESERVED && wordPtr <= FILE && wordPtr * 2 + data.length > FILE * 2) {
            int command = word(0);
            if (command == 0 || command == 1) {
                logStart = command == 0 ? -1 : now;
                logEnd = now + word(7);
                interrupted = false;
            }
            if (command == 2 && measuring()) {
                logEnd = now;
                interrupted = true;
            }
        }
        refresh();
    }

    private boolean measuring() {
        return logStart >= 0 && now < logEnd;
    }

    /** Writes what the tag sensed and logged into its register file. */
    private void refresh() {
        int interval = Math.max(1, word(6));
        int records = logStart < 0 ? 0 : (int) Math.min(RECORDS, (Math.min(now, logEnd) - logStart) / interval + 1);
        for (int i = 0; i < records; i++) put(9 + i, hundredths(logStart + (long) i * interval));
        put(0, (volts >= 3 ? 1 : 0) | (light ? 2 : 0) | (interrupted ? 4 : 0) | (measuring() ? 8 : 0));
        put(1, hundredths(now));
        put(2, Math.round(volts * 1000));
        put(3, measurements + records);
        put(8, records);
    }

    private int hundredths(long time) {
        return Math.round(temperatures.floorEntry(time).getValue() * 100);
    }

    private int word(int i) {
        byte[] bank = banks[RESERVED];
        return (bank[(FILE + i) * 2] & 0xFF) << 8 | bank[(FILE + i) * 2 + 1] & 0xFF;
    }

    private void put(int i, int value) {
        banks[RESERVED][(FILE + i) * 2] = (byte) (value >> 8);
        banks[RESERVED][(FILE + i) * 2 + 1] = (byte) value;
    }
}
