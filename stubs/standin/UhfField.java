package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: the UHF tags in front of the reader. A run or a test places tags here; every stand-in UHF reader
 * (the device's own module, the network, serial, USB and Bluetooth readers) inventories and accesses them.
 */
public final class UhfField {

    public static final List<UhfTag> TAGS = new CopyOnWriteArrayList<>();

    private UhfField() {
    }

    public static void place(UhfTag... tags) {
        for (UhfTag tag : tags) TAGS.add(tag);
    }

    public static void clear() {
        TAGS.clear();
    }

    /** The live tags that a Select on (bank, bit pointer, bit length, mask) leaves; length 0 selects all. */
    public static List<UhfTag> inventory(int bank, int ptrBits, int lenBits, byte[] mask) {
        List<UhfTag> seen = new ArrayList<>();
        for (UhfTag tag : TAGS) {
            if (!tag.killed && tag.matches(bank, ptrBits, lenBits, mask)) seen.add(tag);
        }
        return seen;
    }

    /** The first tag that a Select leaves, for an access command. */
    public static UhfTag select(int bank, int ptrBits, int lenBits, byte[] mask) throws UhfTag.Refused {
        List<UhfTag> seen = inventory(bank, ptrBits, lenBits, mask);
        if (seen.isEmpty()) throw new UhfTag.Refused(UhfTag.Result.NO_TAG);
        return seen.get(0);
    }
}
