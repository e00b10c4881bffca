/*
 * Drives the temperature logging tags only through readData and writeData on their register file.
 * The short forms use reserved word 4, nine words long, with NO_KEY as the access password.
 * registers turns a read into unsigned words and refuses short reads. The state, temperature,
 * voltage and log are taken from those words, while startLogging and stopLogging write the command
 * word. In the temperature inventory mode, each tag's reserved field reaches the callback through
 * toTempertureInfo.
 */
package com.rscja.team.qcom.custom;

import com.rscja.custom.UHFTemperatureTagsAPI;
import com.rscja.custom.interfaces.IUHFTemperatureTagsAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature logging tags on the handheld's UART reader of either team: commands are reads and writes of the
 * tag's register file. Words of the file: 0 state (bits in the order of TagState) or command (0 clear, 1 start
 * logging, 2 stop), 1 temperature (hundredths of a degree C), 2 battery voltage (mV), 3 measurements, 4-7 lowest and
 * highest temperature, measurement interval and log time, 8 records logged; the records follow the file.
 */
public interface TemperatureTagReader extends IUHFTemperatureTagsAPI, IUHFOfAndroidUart {

    /**
     * BANK 0 is the reserved bank. FILE is the word where the register file starts, and
     * FILE_LENGTH is its word count before the log records.
     */
    int BANK = 0, FILE = 4, FILE_LENGTH = 9;
    String NO_KEY = "00000000";

    @Override
    default List<UHFTemperatureTagsAPI.TagState> checkTagState() {
        return checkTagState(BANK, FILE, FILE_LENGTH, NO_KEY);
    }

    @Override
    default List<UHFTemperatureTagsAPI.TagState> checkTagState(int scope, int offset, int len, String key) {
        // A needed value of 1 means that only word 0, the state, is used.
        int[] file = registers(scope, offset, len, key, 1);
        if (file == null) {
            return null;
        }
        List<UHFTemperatureTagsAPI.TagState> states = new ArrayList<>();
        for (UHFTemperatureTagsAPI.TagState state : UHFTemperatureTagsAPI.TagState.values()) {
            // Bit n of word 0 selects the nth TagState, so a state of 0x0005 gives the first and
            // third states.
            if ((file[0] >> state.ordinal() & 1) != 0) {
                states.add(state);
            }
        }
        return states;
    }

    @Override
    default boolean initRegFile(int scope, int offset, int len, String key) {
        // Writes len words of zeros as len*4 '0' chars, built by replacing the NULs of a new char
        // array.
        return writeData(key, scope, offset, len, new String(new char[len * 4]).replace('\0', '0'));
    }

    @Override
    default boolean readTagTemp(int scope, int offset, int len, String key, float[] arr) {
        int[] file = registers(scope, offset, len, key, 2);
        if (file == null) {
            return false;
        }
        // Word 1 is signed hundredths: 0x0A28 is 2600, or 26.00, and 0xFF9C is -100, or -1.00. arr
        // must have room for at least one value.
        arr[0] = (short) file[1] / 100f;
        return true;
    }

    @Override
    default boolean readTagVoltage(int scope, int offset, int len, String key, float[] arr) {
        int[] file = registers(scope, offset, len, key, 3);
        if (file == null) {
            return false;
        }
        // Converts unsigned millivolts to volts, so 3000 gives 3.0.
        arr[0] = file[2] / 1000f;
        return true;
    }

    @Override
    default boolean readTagVoltage(float[] arr) {
        return readTagVoltage(BANK, FILE, FILE_LENGTH, NO_KEY, arr);
    }

    /** Each tag answers with its temperature, battery voltage and measurements (words 1-3 of its file). */
    @Override
    default boolean setEPCAndTemperatureMode() {
        // toTempertureInfo expects these three words, 12 hex chars, in each tag's reserved field.
        return setEPCAndUserReservedModeEx(3, FILE + 1, 3, 0, 0);
    }

    @Override
    default void setInventoryCallback(UHFTemperatureTagsAPI.IUHFInventoryTempCallback callback) {
        // Wraps the temperature callback in a plain tag callback, and null clears it. The cast
        // selects the IUHFInventoryCallback overload.
        setInventoryCallback(callback == null ? null : (IUHFInventoryCallback) tag -> callback.callback(toTempertureInfo(tag)));
    }

    @Override
    default boolean startLogging(float minimumTemperature, float maximumTemperature, int measurementInterval, int logTime) {
        return startLogging(BANK, FILE, FILE_LENGTH, NO_KEY, minimumTemperature, maximumTemperature,
                measurementInterval, logTime);
    }

    @Override
    default boolean startLogging(int scope, int offset, int len, String key, float minimumTemperature,
                                 float maximumTemperature, int measurementInterval, int logTime) {
        // Eight words from offset: command 1, three zero words, then the lowest and highest
        // temperature in hundredths, the interval and the log time, each as four hex digits. For
        // example, -5.5 and 30.0 give FDDA and 0BB8. A len below 8 writes nothing and returns
        // false.
        return len >= 8 && writeData(key, scope, offset, 8, String.format("0001000000000000%04X%04X%04X%04X",
                Math.round(minimumTemperature * 100) & 0xFFFF, Math.round(maximumTemperature * 100) & 0xFFFF,
                measurementInterval & 0xFFFF, logTime & 0xFFFF));
    }

    @Override
    default boolean stopLogging(String key) {
        return stopLogging(BANK, FILE, FILE_LENGTH, key, null);
    }

    @Override
    default boolean stopLogging(int scope, int offset, int len, String key, String logName) {
        // Writes only word 0, with command 2. A len below 1 writes nothing and returns false.
        return len >= 1 && writeData(key, scope, offset, 1, "0002");
    }

    @Override
    default UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int scope, int offset) {
        // With count 0 and delay 0, every logged record is read at once using NO_KEY.
        return readMultipleTemperature(scope, offset, FILE_LENGTH, NO_KEY, 0, 0);
    }

    @Override
    default UHFTemperatureTagsAPI.MultipleTemperatureInfo readMultipleTemperature(int scope, int offset, int len,
                                                                                  String key, int delay, int count) {
        try {
            // Waits delay ms before reading, and an interrupt during the wait returns null.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return null;
        }
        // A needed value of 9 means word 8, the number of records logged, must be read.
        int[] file = registers(scope, offset, len, key, 9);
        if (file == null) {
            return null;
        }
        // A count above zero caps the records: with 20 logged, count 5 reads 5 and count 0 reads
        // all 20.
        int records = count > 0 ? Math.min(count, file[8]) : file[8];
        // Records start right after the file, one word each, and with no records no second read is
        // made.
        int[] log = records == 0 ? new int[0] : registers(scope, offset + FILE_LENGTH, records, key, records);
        if (log == null) {
            return null;
        }
        float[] temperatures = new float[records];
        for (int i = 0; i < records; i++) {
            // Records are signed hundredths, like word 1.
            temperatures[i] = (short) log[i] / 100f;
        }
        UHFTemperatureTagsAPI.MultipleTemperatureInfo info = new UHFTemperatureTagsAPI.MultipleTemperatureInfo();
        // total is every record logged, and currentNumber is the number read here.
        info.setTotal(file[8]);
        info.setCurrentNumber(records);
        info.setTemperture(temperatures);
        return info;
    }

    /** The len words of the file, or null when the tag refused or len is under the words needed. */
    private int[] registers(int scope, int offset, int len, String key, int needed) {
        // A len below needed skips the read, and a reply shorter than len words of four hex chars
        // is refused; chars past len*4 are ignored.
        String hex = len < needed ? null : readData(key, scope, offset, len);
        if (hex == null || hex.length() < len * 4) {
            return null;
        }
        int[] words = new int[len];
        for (int i = 0; i < len; i++) {
            // Words are unsigned, 0-65535, so callers cast to short where a value is signed.
            words[i] = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
        }
        return words;
    }

    static UHFTemperatureTagsAPI.TempertureInfo toTempertureInfo(UHFTAGInfo tag) {
        UHFTemperatureTagsAPI.TempertureInfo info = new UHFTemperatureTagsAPI.TempertureInfo();
        info.setUhftagInfo(tag);
        String words = tag.getReserved();
        // Only a reserved field of three words counts, with temperature in chars 0-4 and
        // measurements in 8-12. Otherwise tempValid is not set and only the tag info is carried.
        if (words != null && words.length() == 12) {
            info.setTemperature((short) Integer.parseInt(words.substring(0, 4), 16) / 100f);
            info.setTempCount(Integer.parseInt(words.substring(8), 16));
            info.setTempValid(true);
        }
        return info;
    }
}
