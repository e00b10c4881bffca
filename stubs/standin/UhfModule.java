package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in: the UHF module inside the handheld, as the device's native layer (the stand-in DeviceAPI of either
 * backend) drives it over its UART. It inventories and accesses the tags placed in {@link UhfField}, keeps its
 * settings so that they read back as set, and answers in the layouts that the SDK reads: an int status or a
 * char[] / byte[] / int[] with the status in [0] (0 = ok). Failure codes: 1 no tag, 2 wrong password, 3 locked,
 * 4 overrun (the order of {@link UhfTag.Result}), 5 not connected or not in boot mode. One block of a
 * BlockPermalock is one word.
 */
public class UhfModule {

    public static final int NOT_READY = 5;
    /** Milliseconds between two tag answers in a continuous inventory. */
    private static final long ANSWER_MS = 5;

    /** What a run may set or read: temperature (hundredths of a degree C), versions, the two input lines, the
     *  frequency hopping last set (kHz) and the firmware image that the last update sent. */
    public volatile int temperature = 3000;
    public volatile String firmware = "V3.1.2";
    public volatile String hardware = "V1.0";
    public final byte[] inputs = new byte[2];
    public volatile int hopKHz;
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private boolean powered, open, updating, running, fastId, tagFocus;
    private int error, bootType, power = 30, region = 1, rfLink, protocol, cw, qt;
    private int[] pwm = {0, 0};
    private char[] gen2 = {0, 0, 0, 1, 4, 0, 15, 0, 0, 1, 0, 0, 0, 0};
    /** Inventory content: 0 EPC, 1 +TID, 2 +TID+USER, 3 +USER+reserved; USER and reserved ranges in words. */
    private int mode, userPtr, userLen, reservedPtr, reservedLen;
    private int filterBank = UhfTag.EPC, filterPtr, filterLen;
    private byte[] filterMask = {};
    private long nextAnswer;
    private int cursor;
    private final Set<UhfTag> reported = new HashSet<>();

    private interface Access {
        void run(UhfTag tag) throws UhfTag.Refused;
    }

    // Power and the serial link

    public synchronized int UHFInit(String deviceName) {
        powered = true;
        return 0;
    }

    public synchronized int UHFFree(String deviceName) {
        powered = false;
        return UHFCloseAndDisconnect();
    }

    /** Opens the link: the module answers when the SDK (UHFInit) or the system (module power 3) powered it. */
    public synchronized int UHFOpenAndConnect(String uart, boolean systemPowered) {
        open = powered || systemPowered;
        return open ? 0 : -1;
    }

    public synchronized int UHFCloseAndDisconnect() {
        open = false;
        running = false;
        return 0;
    }

    public synchronized int GetLastError() {
        return error;
    }

    // Inventory

    public synchronized char[] UHFInventorySingleEPCTIDUSER() {
        List<UhfTag> seen = field();
        if (seen.isEmpty()) {
            error = UhfTag.Result.NO_TAG.ordinal() + 1;
            return new char[]{(char) error};
        }
        UhfTag tag = seen.get(0);
        byte[] answer = answer(tag);
        int len = answer.length + 1;
        char[] r = new char[3 + len];
        r[1] = (char) (len >> 8);
        r[2] = (char) (len & 0xFF);
        for (int i = 0; i < answer.length; i++) r[3 + i] = (char) (answer[i] & 0xFF);
        r[r.length - 1] = (char) tag.antenna;
        return r;
    }

    public synchronized int UHFInventory_EX_cnt(char flag, char q, char count) {
        running = open;
        reported.clear();
        cursor = 0;
        return status();
    }

    public synchronized int UHFStopGet() {
        running = false;
        return status();
    }

    /** The next tag of a continuous inventory (each tag once with TagFocus), ANT as 2 bytes little-endian. */
    public synchronized int UHFGetReceived_EX2(byte[] buf) {
        if (!running || System.currentTimeMillis() < nextAnswer) return 0;
        List<UhfTag> seen = field();
        if (tagFocus) seen.removeAll(reported);
        if (seen.isEmpty()) return 0;
        UhfTag tag = seen.get(cursor++ % seen.size());
        reported.add(tag);
        nextAnswer = System.currentTimeMillis() + ANSWER_MS;
        byte[] answer = answer(tag);
        System.arraycopy(answer, 0, buf, 0, answer.length);
        buf[answer.length] = (byte) tag.antenna;
        buf[answer.length + 1] = (byte) (tag.antenna >> 8);
        return answer.length + 2;
    }

    public int UHFGetReceived_EX2(char[] buf) {
        byte[] b = new byte[buf.length];
        int len = UHFGetReceived_EX2(b);
        for (int i = 0; i < len; i++) buf[i] = (char) (b[i] & 0xFF);
        return len;
    }

    public synchronized int UHFSetEPCUserMode(char mode, int userPtr, int userLen, int unused) {
        return UHFSetEPCTIDUSERAddrLength(mode, (char) userPtr, (char) userLen, (char) 0, (char) 0);
    }

    public synchronized char[] UHFGetEPCTIDUSERMode() {
        return reply(3, mode, userPtr, userLen);
    }

    public synchronized int UHFSetEPCTIDUSERAddrLength(char mode, char userPtr, char userLen, char reservedPtr,
                                                       char reservedLen) {
        if (!open) return NOT_READY;
        this.mode = mode;
        this.userPtr = userPtr;
        this.userLen = userLen;
        this.reservedPtr = reservedPtr;
        this.reservedLen = reservedLen;
        return 0;
    }

    public synchronized char[] UHFGetEPCTIDUSERAddrLength() {
        return reply(5, mode, userPtr, userLen, reservedPtr, reservedLen);
    }

    /** The Select of every inventory: bank, pointer and length in bits; length 0 selects all. */
    public synchronized int UHFSetFilter_Ex(char save, char bank, int ptrBits, int lenBits, char[] mask) {
        if (!open) return NOT_READY;
        filterBank = bank;
        filterPtr = ptrBits;
        filterLen = lenBits;
        filterMask = bytes(mask);
        return 0;
    }

    /** FastID: the TID comes with the EPC even in EPC mode. */
    public synchronized int UHFSetFastID(char on) {
        if (open) fastId = on != 0;
        return status();
    }

    /** TagFocus: a tag answers once in a continuous inventory. */
    public synchronized int UHFSetTagFocus(char on) {
        if (open) tagFocus = on != 0;
        return status();
    }

    // Tag memory

    public synchronized char[] UHFReadData_Ex2(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank,
                                               int ptr, int cnt) {
        byte[][] data = new byte[1][];
        int st = access(fBank, fPtr, fLen, fMask, tag -> data[0] = tag.read(bytes(pwd), bank, ptr, cnt));
        if (st != 0) return new char[]{(char) st};
        char[] r = new char[2 + data[0].length];
        r[1] = (char) data[0].length;
        for (int i = 0; i < data[0].length; i++) r[2 + i] = (char) (data[0][i] & 0xFF);
        return r;
    }

    public synchronized int UHFWriteData_Ex2(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank,
                                             int ptr, char cnt, char[] data) {
        return UHFBlockWriteData(pwd, fBank, fPtr, fLen, fMask, bank, ptr, cnt, data);
    }

    public synchronized int UHFBlockWriteData(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank,
                                              int ptr, int cnt, char[] data) {
        return access(fBank, fPtr, fLen, fMask, tag -> {
            if (data.length < cnt * 2) throw new UhfTag.Refused(UhfTag.Result.OVERRUN);
            write(tag, pwd, bank, ptr, Arrays.copyOf(bytes(data), cnt * 2));
        });
    }

    public synchronized int UHFEraseDataEx(char[] pwd, char fBank, int fPtr, char fLen, char[] fMask, char bank,
                                           int ptr, int cnt) {
        return access(fBank, fPtr, fLen, fMask, tag -> write(tag, pwd, bank, ptr, new byte[cnt * 2]));
    }

    /** Lock with the 3-byte lock code (a 20-bit payload). */
    public synchronized int UHFLockMemEx(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char[] code) {
        return access(fBank, fPtr, fLen, fMask, tag -> tag.lock(bytes(pwd), code[0] << 16 | code[1] << 8 | code[2]));
    }

    public synchronized int UHFKillTagEx(char[] pwd, char fBank, int fPtr, char fLen, char[] fMask) {
        return access(fBank, fPtr, fLen, fMask, tag -> tag.kill(bytes(pwd)));
    }

    /** readLock 0 answers the permalock bits of range mask words from block word ptr; 1 permalocks the mask's. */
    public synchronized char[] UHFBlockPermalock_Ex(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask,
                                                    char readLock, char bank, int ptr, char range, byte[] mask) {
        char[] r = new char[2 + range * 2];
        r[1] = (char) (range * 2);
        r[0] = (char) access(fBank, fPtr, fLen, fMask, tag -> {
            if (!tag.secured(bytes(pwd))) throw new UhfTag.Refused(UhfTag.Result.WRONG_PASSWORD);
            for (int i = 0; i < range * 16; i++) {
                int block = ptr * 16 + i;
                if (readLock == 0 && tag.permalocked[bank & 3].get(block)) r[2 + i / 8] |= 0x80 >> (i % 8);
                if (readLock != 0 && (mask[i / 8] & (0x80 >> (i % 8))) != 0) tag.permalocked[bank & 3].set(block);
            }
        });
        return r[0] == 0 ? r : new char[]{r[0]};
    }

    // Settings

    public synchronized int UHFSetPower(char dBm) {
        if (open) power = dBm;
        return status();
    }

    public synchronized char[] UHFGetPower() {
        return reply(power);
    }

    /** The region by its module code (0..9). */
    public synchronized int UHFSetFrequency_EX(char code) {
        if (open) region = code;
        return status();
    }

    public synchronized char[] UHFGetFrequency_Ex() {
        return reply(region);
    }

    public synchronized int R2000_FreHopSet(int kHz) {
        if (open) hopKHz = kHz;
        return status();
    }

    public synchronized int UHFSetRFLink(char link) {
        if (open) rfLink = link;
        return status();
    }

    public synchronized byte[] UHFGetRFLink() {
        return open ? new byte[]{0, (byte) rfLink} : new byte[]{NOT_READY};
    }

    public synchronized int UHFSetProtocolType(int protocol) {
        if (open) this.protocol = protocol;
        return status();
    }

    public synchronized char[] UHFGetProtocolType() {
        return reply(1, protocol);
    }

    public synchronized int UHFSetCW(char on) {
        if (open) cw = on;
        return status();
    }

    public synchronized char[] UHFGetCW() {
        return reply(cw);
    }

    public synchronized int UHFSetPwm(int workTime, int waitTime) {
        if (open) pwm = new int[]{workTime, waitTime};
        return status();
    }

    public synchronized int[] UHFGetPwm() {
        return open ? new int[]{0, pwm[0], pwm[1]} : new int[]{NOT_READY};
    }

    public synchronized int SetQTPara(char on) {
        if (open) qt = on;
        return status();
    }

    public synchronized char[] GetQTPara() {
        return reply(qt);
    }

    /** The 14 Gen2 values in the order of Gen2Entity. */
    public synchronized int SetGen2(char... values) {
        if (open) gen2 = values.clone();
        return status();
    }

    public synchronized char[] GetGen2() {
        int[] values = new int[15];
        values[0] = gen2.length;
        for (int i = 0; i < gen2.length; i++) values[i + 1] = gen2[i];
        return reply(values);
    }

    // Information

    public synchronized char[] GetTemperature() {
        return reply(temperature >> 8 & 0xFF, temperature & 0xFF);
    }

    public synchronized char[] UHFGetHwType() {
        return text(firmware);
    }

    public synchronized char[] UHFGetHardwareVersionType() {
        return text(hardware);
    }

    public synchronized byte[] UHFGetIoControl() {
        return open ? new byte[]{0, inputs[0], inputs[1]} : new byte[]{NOT_READY};
    }

    public synchronized byte[] UHFVerifyVoltage() {
        return new byte[]{(byte) status()};
    }

    // Firmware update: into boot mode, then start, chunks, stop

    public synchronized int UHFJump2Boot() {
        return UHFToBoot(1);
    }

    public synchronized int UHFToBoot(int type) {
        if (open) bootType = type;
        return status();
    }

    public synchronized int UHFStartUpdate() {
        if (!open || bootType == 0) return NOT_READY;
        image.reset();
        updating = true;
        return 0;
    }

    public synchronized int UHFUpdating(byte[] data, int len) {
        if (!updating) return NOT_READY;
        image.write(data, 0, len);
        return 0;
    }

    public synchronized int UHFStopUpdate() {
        if (!updating) return NOT_READY;
        updating = false;
        bootType = 0;
        return 0;
    }

    // Special readers: two bank ranges after the EPC (mode 4), tag authentication (mode 3 with no ranges)

    /** Mode 4: bank, word pointer and words of each range, and the password the tags are read with. */
    private int[] ranges = {};
    private byte[] rangePassword = {};
    private final java.util.Random challenges = new java.security.SecureRandom();

    /** EPC, then two bank ranges, each read as the tag allows with the password (a refused range is left out). */
    public synchronized int UHFSetEPCAndTwoBanksMode(char bank1, int ptr1, int len1, char bank2, int ptr2, int len2,
                                                     char[] pwd) {
        if (!open) return NOT_READY;
        mode = 4;
        ranges = new int[]{bank1, ptr1, len1, bank2, ptr2, len2};
        rangePassword = bytes(pwd);
        return 0;
    }

    /** Mode 4: the two ranges. Authentication: the TID (6 words), then to a fresh 8-byte challenge the tag's
     *  shortened TID, the challenge and its response; a tag that cannot authenticate adds nothing. */
    private byte[] special(UhfTag tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; mode == 4 && i < ranges.length; i += 3) {
            try {
                if (ranges[i + 2] > 0) out.writeBytes(tag.read(rangePassword, ranges[i], ranges[i + 1], ranges[i + 2]));
            } catch (UhfTag.Refused e) {
                // the tag keeps that range to itself
            }
        }
        if (mode == 3 && tag instanceof AuthenticatingTag) {
            byte[] challenge = new byte[8];
            challenges.nextBytes(challenge);
            out.writeBytes(slice(tag.banks[UhfTag.TID], 0, 6));
            out.writeBytes(((AuthenticatingTag) tag).shortenedTid());
            out.writeBytes(challenge);
            out.writeBytes(((AuthenticatingTag) tag).response(challenge));
        }
        return out.toByteArray();
    }

    // Fixed readers on the device's own serial port: antennas, LEDs and buzzer, output lines, URx settings

    /** Enabled antennas (bit 0 = ANT1); per antenna (1-16) its power in dBm and its work time in ms; how many it has. */
    public volatile int antennas = 1, antennaCount = 4;
    public final int[] antennaPower = new int[17], antennaWorkTime = new int[17];
    /** The LEDs and the buzzer by id (1-8 antennas, 101 scan, 102 buzzer, 103 work): lit now, and times switched on. */
    public final java.util.Map<Integer, Boolean> leds = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Map<Integer, Integer> ledsSwitchedOn = new java.util.concurrent.ConcurrentHashMap<>();
    /** The output lines by the name of their call (A8UhfOutput3, A4OptoCoupler4, A4WgData0 ...): 1 = on. */
    public final java.util.Map<String, Integer> outputs = new java.util.concurrent.ConcurrentHashMap<>();
    /** URx settings: beep, the reader's address (ip, port, mask, gateway), the destination, work mode, relay,
     *  trigger (on time, off time, times, trigger input) and the soft resets done. */
    public volatile int beep = 1, readerPort = 8888, destPort = 8889, workMode, relay, softResets;
    public volatile byte[] readerIp = {(byte) 192, (byte) 168, 1, 100}, mask = {(byte) 255, (byte) 255, (byte) 255, 0},
            gateway = {(byte) 192, (byte) 168, 1, 1}, destIp = {(byte) 192, (byte) 168, 1, 2};
    public volatile int[] trigger = {0, 0, 0, 0};

    public synchronized int UHFSetANT(byte dev, byte[] mask) {
        if (open) antennas = (mask[0] & 0xFF) << 8 | mask[1] & 0xFF;
        return status();
    }

    /** {ANT9-16, ANT1-8}. */
    public synchronized int UHFGetANTState(byte[] out) {
        out[0] = (byte) (antennas >> 8);
        out[1] = (byte) antennas;
        return status();
    }

    public synchronized int UHFSetANTPower(byte dev, byte ant, int readPower, int writePower) {
        if (ant < 1 || ant > antennaCount) return open ? -1 : NOT_READY;
        if (open) antennaPower[ant] = readPower;
        return status();
    }

    /** One record per antenna: number, power, power. */
    public synchronized int UHFGetANTPower(byte[] data, int[] outLen) {
        for (int ant = 1; ant <= antennaCount; ant++) {
            int dBm = antennaPower[ant] == 0 ? power : antennaPower[ant];
            data[3 * ant - 3] = (byte) ant;
            data[3 * ant - 2] = (byte) dBm;
            data[3 * ant - 1] = (byte) dBm;
        }
        outLen[0] = 3 * antennaCount;
        return status();
    }

    public synchronized int UHFSetANTWorkTime(byte ant, byte save, int ms) {
        if (ant < 1 || ant > 16) return open ? -1 : NOT_READY;
        if (open) antennaWorkTime[ant] = ms;
        return status();
    }

    public synchronized int UHFGetANTWorkTime(byte ant, int[] out) {
        if (ant < 1 || ant > 16) return open ? -1 : NOT_READY;
        out[0] = antennaWorkTime[ant];
        return status();
    }

    public int UHFLedOnOff(String device, int id, int value) {
        leds.put(id, value != 0);
        if (value != 0) ledsSwitchedOn.merge(id, 1, Integer::sum);
        return 0;
    }

    /** An output line of the reader's board: it answers once UHFInit powered the board. */
    public synchronized int setOutput(String line, int level) {
        if (!powered) return NOT_READY;
        outputs.put(line, level);
        return 0;
    }

    public synchronized int UHFSetBeep(int on) {
        if (open) beep = on;
        return status();
    }

    /** 1 on, 0 off; NOT_READY when the link is not open. */
    public synchronized int UHFGetBeep() {
        return open ? beep : NOT_READY;
    }

    public synchronized int UHFSetIp(byte[] ip, int port, byte[] mask, byte[] gateway) {
        if (open) {
            readerIp = ip.clone();
            readerPort = port;
            this.mask = mask.clone();
            this.gateway = gateway.clone();
        }
        return status();
    }

    public synchronized int UHFGetIp(byte[] ip, int[] port, byte[] mask, byte[] gateway) {
        System.arraycopy(readerIp, 0, ip, 0, 4);
        System.arraycopy(this.mask, 0, mask, 0, 4);
        System.arraycopy(this.gateway, 0, gateway, 0, 4);
        port[0] = readerPort;
        return status();
    }

    public synchronized int UHFSetDestIp(byte[] ip, int port) {
        if (open) {
            destIp = ip.clone();
            destPort = port;
        }
        return status();
    }

    public synchronized int UHFGetDestIP(byte[] ip, int[] port) {
        System.arraycopy(destIp, 0, ip, 0, 4);
        port[0] = destPort;
        return status();
    }

    /** The work mode; -1 when the link is not open. */
    public synchronized int UHFGetWorkMode() {
        return open ? workMode : -1;
    }

    public synchronized int UHFSetWorkMode(byte mode) {
        if (open) workMode = mode;
        return status();
    }

    /** The two input lines. */
    public synchronized int UHFGetIoControl(byte[] out) {
        out[0] = inputs[0];
        out[1] = inputs[1];
        return status();
    }

    /** Sets the relay when asked to (output 1, set 1). */
    public synchronized int UHFSetIOControl(byte output, byte set, byte value) {
        if (open && output == 1 && set == 1) relay = value;
        return status();
    }

    public synchronized int UHFSetTriggerWorkModePara(byte onTime, int offTime, int times, byte input) {
        if (open) trigger = new int[]{onTime, offTime, times, input};
        return status();
    }

    public synchronized int UHFGetTriggerWorkModePara(byte[] onTime, int[] offTime, int[] times, byte[] input) {
        onTime[0] = (byte) trigger[0];
        offTime[0] = trigger[1];
        times[0] = trigger[2];
        input[0] = (byte) trigger[3];
        return status();
    }

    /** The module restarts: a running inventory ends. */
    public synchronized int UHFSetSoftReset() {
        if (open) {
            running = false;
            softResets++;
        }
        return status();
    }

    // Helpers

    private int status() {
        return open ? 0 : NOT_READY;
    }

    /** [0] = status, then the values (nothing else when the link is not open). */
    private char[] reply(int... values) {
        if (!open) return new char[]{NOT_READY};
        char[] r = new char[values.length + 1];
        for (int i = 0; i < values.length; i++) r[i + 1] = (char) values[i];
        return r;
    }

    /** [0] = status, [1] = length, then the ASCII text. */
    private char[] text(String s) {
        int[] values = new int[s.length() + 1];
        values[0] = s.length();
        for (int i = 0; i < s.length(); i++) values[i + 1] = s.charAt(i);
        return reply(values);
    }

    private List<UhfTag> field() {
        return open ? UhfField.inventory(filterBank, filterPtr, filterLen, filterMask) : new java.util.ArrayList<>();
    }

    /** Runs an access command on the first tag that the command's own Select leaves; 0 or the failure code. */
    private int access(char fBank, int fPtr, int fLen, char[] fMask, Access command) {
        try {
            if (!open) return NOT_READY;
            command.run(UhfField.select(fBank, fPtr, fLen, bytes(fMask)));
            return 0;
        } catch (UhfTag.Refused e) {
            return error = e.result.ordinal() + 1;
        }
    }

    private static void write(UhfTag tag, char[] pwd, int bank, int ptr, byte[] data) throws UhfTag.Refused {
        int words = tag.permalocked[bank & 3].get(ptr, ptr + data.length / 2).cardinality();
        if (words > 0) throw new UhfTag.Refused(UhfTag.Result.LOCKED);
        tag.write(bytes(pwd), bank, ptr, data);
    }

    /** One tag's answer: n, PC+EPC (n bytes), m (2 bytes), the m bytes that the mode asks for, RSSI (2 bytes). */
    private byte[] answer(UhfTag tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pc = tag.pc(), epc = tag.epc(), block = block(tag);
        out.write(pc.length + epc.length);
        out.writeBytes(pc);
        out.writeBytes(epc);
        out.write(block.length >> 8);
        out.write(block.length);
        out.writeBytes(block);
        int rssi = 0xFFFF - Math.abs(tag.rssi) * 10;
        out.write(rssi >> 8);
        out.write(rssi);
        return out.toByteArray();
    }

    private byte[] block(UhfTag tag) {
        if (mode == 4 || mode == 3 && userLen + reservedLen == 0) return special(tag);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mode == 1 || mode == 2 || mode == 0 && fastId) out.writeBytes(slice(tag.banks[UhfTag.TID], 0, 6));
        if (mode >= 2) out.writeBytes(slice(tag.banks[UhfTag.USER], userPtr, userLen));
        if (mode == 3) out.writeBytes(slice(tag.banks[UhfTag.RESERVED], reservedPtr, reservedLen));
        return out.toByteArray();
    }

    private static byte[] slice(byte[] bank, int wordPtr, int words) {
        return Arrays.copyOfRange(bank, Math.min(wordPtr * 2, bank.length), Math.min((wordPtr + words) * 2, bank.length));
    }

    private static byte[] bytes(char[] chars) {
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) b[i] = (byte) chars[i];
        return b;
    }
}
