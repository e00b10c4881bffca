package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in: the frame-answering core of a fixed UHF reader (the URx reader at the other end of a network, serial,
 * USB or Bluetooth line), not a real reader. It takes the host's bytes in any pieces (feed), answers each frame
 * A5 5A | length | command | data | XOR | 0D 0A with a reply of command + 1 through the Line, computed from the
 * settings it keeps and the tags in {@link UhfField}, and while an inventory runs it sends one tag frame (0x83) for
 * each tag that its enabled antennas see, round after round, until the stop frame. A transport wraps it
 * ({@link UhfTcpReader} for the network) and connects its Line.
 */
public class UhfFrameReader {

    /** The line back to the host. */
    public interface Line {
        void send(byte[] frame);
    }

    // Settings, as the reader keeps them (a run may also set them).
    public volatile int protocol, frequencyMode = 4, rfLink = 2, cw, fastId, tagFocus, jumpFrequency;
    /** Output power of each antenna in dBm, by its number (ANT1 = 1 ... ANT16 = 16). */
    public final int[] antennaPower = new int[17];
    public volatile byte[] gen2 = {0x00, 0x40, (byte) 0xF0, 0x30};
    /** 0 EPC, 1 EPC + TID, 2 EPC + TID + USER (userPtr, userLen words). */
    public volatile int inventoryMode, userPtr, userLen;
    public volatile int filterBank = 1, filterPtr, filterLen;
    public volatile byte[] filterMask = new byte[0];
    /** Enabled antennas, bit 0 = ANT1; connected ones, as the reader senses them. */
    public volatile int antennas = 1, connectedAntennas = 0x0F;
    public final int[] antennaWorkTime = new int[17];
    public volatile byte[] readerIp = {127, 0, 0, 1}, destIp = {127, 0, 0, 1};
    public volatile int readerPort = 8888, destPort = 8889;
    public volatile int workMode, beep = 1, inputs, relay;
    public volatile int[] trigger = {0, 100, 1000, 0};
    public volatile byte[] version = {1, 2, 3}, mainboardVersion = {2, 1, 0};
    /** Hundredths of a degree Celsius. */
    public volatile int temperature = 3250;
    /** The boot loader that a jump started (0 main board, 1 UHF module; -1 none) and the firmware it took. */
    public volatile int boot = -1;
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private boolean updating;

    /** Line faults a run can place: no answer at all, or answers whose checksum is wrong. */
    public volatile boolean mute, badChecksum;

    private volatile Line line;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile Thread inventory;

    /** A host is on the line from now on; bytes left from an earlier one are forgotten. */
    public UhfFrameReader() {
        Arrays.fill(antennaPower, 30);
    }

    public synchronized void connect(Line line) {
        stopInventory();
        this.line = line;
        pending.reset();
    }

    /** The host's line went down: a running inventory ends. */
    public synchronized void disconnect(Line line) {
        if (this.line == line) {
            stopInventory();
            this.line = null;
        }
    }

    public synchronized void feed(byte[] bytes, int length) {
        if (takeServiceImage(bytes, length)) return;
        pending.write(bytes, 0, length);
        byte[] in = pending.toByteArray();
        int i = 0;
        while (in.length - i >= 8) {
            if ((in[i] & 0xFF) != 0xA5 || in[i + 1] != 0x5A) {
                i++;
                continue;
            }
            int len = (in[i + 2] & 0xFF) << 8 | in[i + 3] & 0xFF;
            if (len < 8 || len > 2048) {
                i++;
                continue;
            }
            if (in.length - i < len)
                break;
            byte[] frame = Arrays.copyOfRange(in, i, i + len);
            if (frame[len - 2] != 0x0D || frame[len - 1] != 0x0A || xor(frame) != frame[len - 3]) {
                i++;
                continue;
            }
            try {
                answer(frame[4] & 0xFF, Arrays.copyOfRange(frame, 5, len - 3));
            } catch (ArrayIndexOutOfBoundsException tooShort) {
                // a request shorter than its command needs gets no answer
            }
            i += len;
        }
        pending.reset();
        pending.write(in, i, in.length - i);
    }

    private void answer(int cmd, byte[] d) {
        switch (cmd) {
            case 0x02: send(0x03, version); break;
            case 0xC8: send(0xC9, mainboardVersion); break;
            case 0x06:
                if (d[0] == 1) {
                    send(0x07, 1, protocol);
                } else {
                    protocol = d[1];
                    send(0x07, 0, 1);
                }
                break;
            case 0x10: antennaPower[d[1]] = u16(d, 2) / 100; send(0x11, 1); break;
            case 0x12:
                ByteArrayOutputStream powers = new ByteArrayOutputStream();
                powers.write(0);
                for (int ant = 1; ant < antennaPower.length; ant++) {
                    int p = antennaPower[ant] * 100;
                    powers.write(new byte[]{(byte) ant, (byte) (p >> 8), (byte) p, (byte) (p >> 8), (byte) p}, 0, 5);
                }
                send(0x13, powers.toByteArray());
                break;
            case 0x14: jumpFrequency = u16(d, 0) << 16 | u16(d, 2); send(0x15, 1); break;
            case 0x20: gen2 = d; send(0x21, 1); break;
            case 0x22: send(0x23, gen2); break;
            case 0x24: cw = d[0]; send(0x25, 1); break;
            case 0x26: send(0x27, cw); break;
            case 0x28: antennas = u16(d, 1); send(0x29, 1); break;
            case 0x2A: send(0x2B, antennas >> 8, antennas); break;
            case 0x2C: frequencyMode = d[1]; send(0x2D, 1); break;
            case 0x2E: send(0x2F, 1, frequencyMode); break;
            case 0x34: send(0x35, 1, temperature >> 8, temperature); break;
            case 0x4A: antennaWorkTime[d[0]] = u16(d, 2); send(0x4B, 1); break;
            case 0x4C: send(0x4D, 1, d[0], antennaWorkTime[d[0]] >> 8, antennaWorkTime[d[0]]); break;
            case 0x4E: send(0x4F, 8, connectedAntennas); break;
            case 0x52: rfLink = d[2]; send(0x53, 1); break;
            case 0x54: send(0x55, 1, 1, rfLink); break;
            case 0x5C: fastId = d[0]; send(0x5D, 1); break;
            case 0x60: tagFocus = d[0]; send(0x61, 1); break;
            case 0x6E:
                filterBank = d[1];
                filterPtr = u16(d, 2);
                filterLen = u16(d, 4);
                filterMask = Arrays.copyOfRange(d, 6, d.length);
                send(0x6F, 1);
                break;
            case 0x70:
                inventoryMode = d[1];
                if (inventoryMode == 2) {
                    userPtr = d[2];
                    userLen = d[3];
                }
                send(0x71, 1);
                break;
            case 0x72: send(0x73, 1, inventoryMode, userPtr, userLen); break;
            case 0x74: stopInventory(); send(0x75, 1); break;
            case 0x80:
                List<UhfTag> seen = seen(filterBank, filterPtr, filterLen, filterMask);
                send(0x81, seen.isEmpty() ? new byte[]{0} : record(seen.get(0)));
                break;
            case 0x82: startInventory(); break;
            case 0x8C: stopInventory(); send(0x8D, 1); break;
            case 0x84: case 0x86: case 0x88: case 0x8A: access(cmd, d); break;
            case 0xA1: system(d); break;
            case 0xC0: boot = d[0]; send(0xC1, 1); break;
            case 0xC2:
                updating = boot >= 0;
                firmware.reset();
                send(0xC3, updating ? 1 : 0);
                break;
            case 0xC4:
                if (updating) firmware.write(d, 0, d.length);
                send(0xC5, updating ? 1 : 0);
                break;
            case 0xC6:
                send(0xC7, updating ? 1 : 0);
                updating = false;
                boot = -1;
                break;
            case 0x93: case 0x95: case 0xE0: case 0xE4: case 0xE9: case 0xEB: portableReader(cmd, d); break;
            default: // a command this reader does not know gets no answer
        }
    }

    /** The system command 0xA1: data[0] is the sub-command, odd = set, even = get. */
    private void system(byte[] d) {
        switch (d[0]) {
            case 0x01: readerIp = Arrays.copyOfRange(d, 1, 5); readerPort = u16(d, 5); send(0xA2, 1); break;
            case 0x02: send(0xA2, address(0x02, readerIp, readerPort)); break;
            case 0x03: destIp = Arrays.copyOfRange(d, 1, 5); destPort = u16(d, 5); send(0xA2, 1); break;
            case 0x04: send(0xA2, address(0x04, destIp, destPort)); break;
            case 0x05: workMode = d[1]; send(0xA2, 1); break;
            case 0x06: send(0xA2, 0x06, workMode); break;
            case 0x07: beep = d[1]; send(0xA2, 1); break;
            case 0x08: send(0xA2, 0x08, beep); break;
            case 0x09: relay = d[3]; send(0xA2, 1); break;
            case 0x0A: send(0xA2, 0x0A, inputs, relay); break;
            case 0x0B: trigger = new int[]{d[1], u16(d, 2), u16(d, 4), d[6]}; send(0xA2, 1); break;
            case 0x0C:
                int[] t = trigger;
                send(0xA2, 0x0C, t[0], t[1] >> 8, t[1], t[2] >> 8, t[2], t[3]);
                break;
            default: fixedReader(d);
        }
    }

    // ---- The fixed readers A4 and A8: GPIO, network settings, TCP service upgrade ----

    /** Levels of GPO1-GPO4, Wiegand D0 and D1 as the host set them. */
    public final int[] outputs = new int[6];
    /** LED blinks asked for, per antenna (1-16). */
    public final int[] antennaBlinks = new int[17];
    /** Ethernet set by hand: address, subnet mask, gateway, DNS 1, DNS 2, 4 bytes each; with DHCP they are not used. */
    public volatile byte[] ethernet = new byte[20];
    public volatile boolean dhcp = true, wifiOn;
    public volatile String wifiSsid = "", wifiPassword = "";
    /** The Wi-Fi address set by hand (as ethernet); null with DHCP. */
    public volatile byte[] wifiIp;
    public volatile String hardwareVersion = "HW-A4-1.0", tcpServiceVersion = "V1.0.3";
    public volatile int reboots;
    /** The image of the reader's TCP service that the last upgrade brought. */
    public final ByteArrayOutputStream tcpService = new ByteArrayOutputStream();
    private int serviceSize;
    private byte[] serviceMd5;

    /** The serial readers: the buzzer (ms it was last switched on for, 0 = off); whether the host on the
     *  line has taken the UHF module (0x37: 1 taken, 0 given back as it leaves). */
    public volatile int buzzer;
    public volatile boolean uhfToHost;

    /** A run sets the input lines (bit 0 = GPI1 .. bit 3 = GPI4); when they change, the reader reports them. */
    public synchronized void setInputs(int levels) {
        if (levels == inputs) return;
        inputs = levels;
        int state = inputState();
        send(0xA2, 0x14, state >> 8, state);
    }

    /** Bit 0: read; bits 1-4: GPI1-GPI4. */
    private int inputState() {
        return (inputs & 0x0F) << 1 | 1;
    }

    /** The system sub-commands of the A4/A8 readers. */
    private void fixedReader(byte[] d) {
        int sub = d[0] & 0xFF;
        switch (sub) {
            case 0x0E: case 0x0F: case 0x10: case 0x11: case 0x12: case 0x13:
                outputs[sub - 0x0E] = d[1];
                send(0xA2, sub, 1);
                break;
            case 0x14: int state = inputState(); send(0xA2, 0x14, state >> 8, state); break;
            case 0x15:
                serviceSize = u16(d, 1) << 16 | u16(d, 3);
                serviceMd5 = Arrays.copyOfRange(d, 5, d.length);
                tcpService.reset();
                send(0xA2, 0x15, serviceSize > 0 ? 1 : 0);
                break;
            case 0x16: send(0xA2, text(0x16, tcpServiceVersion)); break;
            case 0x17:
                for (int i = 0; i < 6; i++) if (d[1 + i] != (byte) 0xFF) outputs[i] = d[1 + i];
                send(0xA2, 0x17, 1);
                break;
            case 0x18:
                ethernet = Arrays.copyOfRange(d, 1, 21);
                readerIp = Arrays.copyOf(ethernet, 4);
                dhcp = false;
                send(0xA2, 0x18, 1);
                break;
            case 0x19: wifi(d); break;
            case 0x1A: for (int ant = 1; ant <= 16; ant++) if ((u16(d, 1) >> (ant - 1) & 1) != 0) antennaBlinks[ant]++; break;
            case 0x20: readerPort = u16(d, 1); send(0xA2, 0x20, 1); break;
            case 0x23: wifiOn = d[1] == 1; send(0xA2, 0x23, 1); break;
            case 0x24: send(0xA2, text(0x24, hardwareVersion)); break;
            case 0x25: send(0xA2, text(0x25, ipConfig(dhcp, ethernet))); break;
            case 0x26: send(0xA2, text(0x26, ipConfig(wifiIp == null, wifiIp))); break;
            case 0x27: sendText("{\"ssid\":\"" + wifiSsid + "\",\"state\":\"" + (wifiOn ? "on" : "off") + "\"}"); break;
            case 0x29: stopInventory(); reboots++; send(0xA2, 0x29, 1); break;
            case 0x32: dhcp = true; send(0xA2, 0x32, 1); break;
            case 0x36: send(0xA2, address(0x36, readerIp, readerPort)); break;
            case 0x0D: buzzer = d[1] == 1 ? u16(d, 2) : 0; send(0xA2, 0x0D, 1); break;
            case 0x37: uhfToHost = d[1] == 1; send(0xA2, 0x37, 1); break;
            default: send(0xA2, 0);
        }
    }

    /** SSID and password (length, UTF-8), then 1 and a static address (as ethernet) or 0 for DHCP; no SSID, or one past 32 bytes, is refused. */
    private void wifi(byte[] d) {
        int n = d[1] & 0xFF, p = d[2 + n] & 0xFF;
        boolean refused = n == 0 || n > 32;
        if (!refused) {
            wifiSsid = new String(d, 2, n, java.nio.charset.StandardCharsets.UTF_8);
            wifiPassword = new String(d, 3 + n, p, java.nio.charset.StandardCharsets.UTF_8);
            wifiIp = d[3 + n + p] == 1 ? Arrays.copyOfRange(d, 4 + n + p, 24 + n + p) : null;
        }
        send(0xA2, 0x19, refused ? 0 : 1);
    }

    private static String ipConfig(boolean dhcp, byte[] c) {
        if (dhcp) return "{\"dhcp\":true}";
        String[] names = {"ip", "subnetMask", "gateway", "dns1", "dns2"};
        StringBuilder s = new StringBuilder("{\"dhcp\":false");
        for (int i = 0; i < 5; i++) {
            s.append(",\"").append(names[i]).append("\":\"").append(c[4 * i] & 0xFF);
            for (int k = 1; k < 4; k++) s.append('.').append(c[4 * i + k] & 0xFF);
            s.append('"');
        }
        return s.append('}').toString();
    }

    private static byte[] text(int sub, String text) {
        byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] data = new byte[t.length + 1];
        data[0] = (byte) sub;
        System.arraycopy(t, 0, data, 1, t.length);
        return data;
    }

    /** The reader's plain text answers (Wi-Fi, TCP service upgrade) are not framed. */
    private void sendText(String text) {
        Line line = this.line;
        if (!mute && line != null) line.send(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * After the upgrade of the TCP service was announced with its length and MD5, the host's bytes are the image:
     * each 10240-byte block and the last one are acknowledged, then the whole image is checked against the MD5.
     */
    private boolean takeServiceImage(byte[] bytes, int length) {
        if (serviceSize == 0) return false;
        tcpService.write(bytes, 0, length);
        int got = tcpService.size();
        if (got % 10240 == 0 || got >= serviceSize) sendText("{\"state\":\"success\"}");
        if (got >= serviceSize) {
            serviceSize = 0;
            boolean good;
            try {
                good = Arrays.equals(serviceMd5, java.security.MessageDigest.getInstance("MD5").digest(tcpService.toByteArray()));
                Thread.sleep(300); // installing it
            } catch (Exception e) {
                good = false;
            }
            sendText("{\"upgrade_result\":\"" + (good ? "success" : "fail") + "\"}");
        }
        return true;
    }

    /** Read, write, lock and kill: password, the Select of the request (bank, bit pointer, bit count, mask), then the operation's own fields. */
    private void access(int cmd, byte[] d) {
        byte[] password = Arrays.copyOf(d, 4);
        int count = u16(d, 7), p = 9 + (count + 7) / 8;
        try {
            List<UhfTag> seen = seen(d[4], u16(d, 5), count, Arrays.copyOfRange(d, 9, p));
            if (seen.isEmpty()) throw new UhfTag.Refused(UhfTag.Result.NO_TAG);
            UhfTag tag = seen.get(0);
            if (cmd == 0x84) {
                byte[] data = tag.read(password, d[p], u16(d, p + 1), u16(d, p + 3));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{1, 0, (byte) (data.length / 2 >> 8), (byte) (data.length / 2)}, 0, 4);
                out.write(data, 0, data.length);
                send(0x85, out.toByteArray());
                return;
            }
            if (cmd == 0x86) tag.write(password, d[p], u16(d, p + 1), Arrays.copyOfRange(d, p + 5, p + 5 + u16(d, p + 3) * 2));
            if (cmd == 0x88) tag.lock(password, (u16(d, p) << 8 | d[p + 2] & 0xFF) & 0xFFFFF);
            if (cmd == 0x8A) tag.kill(password);
            send(cmd + 1, 1, 0);
        } catch (UhfTag.Refused refused) {
            send(cmd + 1, 0, refused.result.ordinal() + 1);
        }
    }

    /** The live tags that the Select leaves on the enabled antennas. */
    private List<UhfTag> seen(int bank, int ptr, int len, byte[] mask) {
        List<UhfTag> seen = new ArrayList<>();
        for (UhfTag tag : UhfField.inventory(bank, ptr, len, mask))
            if ((antennas >> (tag.antenna - 1) & 1) != 0) seen.add(tag);
        return seen;
    }

    /** A tag as the inventory mode reports it: PC, EPC, [TID 12 bytes, [USER]], RSSI (0xFFFF - |dBm| x 10), antenna. */
    private byte[] record(UhfTag tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.pc(), 0, 2);
        byte[] epc = tag.epc();
        out.write(epc, 0, epc.length);
        if (inventoryMode >= 1) out.write(Arrays.copyOf(tag.tid(), 12), 0, 12);
        if (inventoryMode == 2) {
            byte[] user = tag.user();
            int from = Math.min(user.length, userPtr * 2), to = Math.min(user.length, from + userLen * 2);
            out.write(user, from, to - from);
        }
        int rssi = 0xFFFF - Math.abs(tag.rssi) * 10;
        out.write(rssi >> 8);
        out.write(rssi);
        out.write(tag.antenna);
        return out.toByteArray();
    }

    public boolean isInventoryRunning() {
        return inventory != null;
    }

    private synchronized void startInventory() {
        if (inventory != null) return;
        Thread thread = new Thread(() -> {
            while (inventory == Thread.currentThread()) {
                for (UhfTag tag : seen(filterBank, filterPtr, filterLen, filterMask))
                    send(0x83, record(tag));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in inventory");
        inventory = thread;
        thread.start();
    }

    /** Ends the tag stream; no tag frame follows. */
    private void stopInventory() {
        Thread thread = inventory;
        inventory = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static byte[] address(int sub, byte[] ip, int port) {
        return new byte[]{(byte) sub, ip[0], ip[1], ip[2], ip[3], (byte) (port >> 8), (byte) port};
    }

    private void send(int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        send(cmd, bytes);
    }

    private void send(int cmd, byte[] data) {
        Line line = this.line;
        if (mute || line == null) return;
        int len = data.length + 8;
        byte[] frame = new byte[len];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[2] = (byte) (len >> 8);
        frame[3] = (byte) len;
        frame[4] = (byte) cmd;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[len - 3] = (byte) (xor(frame) ^ (badChecksum ? 0xFF : 0));
        frame[len - 2] = 0x0D;
        frame[len - 1] = 0x0A;
        line.send(frame);
    }

    /** XOR of the length, command and data bytes. */
    private static byte xor(byte[] frame) {
        byte x = 0;
        for (int i = 2; i < frame.length - 3; i++) x ^= frame[i];
        return x;
    }

    private static int u16(byte[] d, int at) {
        return (d[at] & 0xFF) << 8 | d[at + 1] & 0xFF;
    }

    // ---- The portable readers' own commands (the USB and Bluetooth readers) ----

    /** Battery (%), sleep time (minutes), LED (0 off, 1 on, 2 blinking as ledBlink), the last beep's length. */
    public volatile int battery = 80, sleepTime = 10, led, beepTime;
    /** The three values of the last blink command, as the reader was sent them. */
    public volatile int[] ledBlink;
    /**
     * The EPCs in its flash, kept by inventories made with its trigger key while no host was on the line, and how many
     * of them a host has fetched.
     */
    public final List<byte[]> flash = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile int flashFetched;
    /** The most data an answer of kept or stored tags holds: its frame stays within the 1024 bytes that the
     *  host's parser waits for while a frame comes in pieces (64-byte USB packets); the rest comes in the next one. */
    private static final int BATCH = 1024 - 8;
    private final java.util.Queue<byte[]> keptTags = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /**
     * A reader that keeps the tags of an inventory until the host fetches them (0xE0) has its line hand each tag
     * frame (0x83) here instead of sending it.
     */
    public void keepTag(byte[] tagFrame) {
        keptTags.add(Arrays.copyOfRange(tagFrame, 5, tagFrame.length - 3));
    }

    /**
     * The trigger key: with a host on the line the reader notifies it (0xE6, key code); without one it inventories once
     * into its flash.
     */
    public synchronized void pressKey(int code) {
        if (line != null) {
            send(0xE6, code);
        } else {
            inventoryToFlash();
        }
    }

    /** The reader used on its own: one inventory round whose tags it stores in its flash (each EPC once). */
    public void inventoryToFlash() {
        for (UhfTag tag : seen(filterBank, filterPtr, filterLen, filterMask)) {
            boolean kept = false;
            for (byte[] epc : flash) kept |= Arrays.equals(epc, tag.epc());
            if (!kept) flash.add(tag.epc());
        }
    }

    /**
     * How the Bluetooth reader notifies a tag of its inventory: a batch (0xE1: count, then length and record per tag)
     * holding the record of a tag frame (0x83).
     */
    public void sendBatch(byte[] tagFrame) {
        byte[] batch = new byte[tagFrame.length - 6];
        batch[0] = 1;
        batch[1] = (byte) (tagFrame.length - 8);
        System.arraycopy(tagFrame, 5, batch, 2, tagFrame.length - 8);
        send(0xE1, batch);
    }

    /**
     * Block write (0x93) and erase (0x95), laid out as write and read; 0xE0 fetches kept tags (0xE1: count, then each
     * record with its length byte); 0xE4 sub-commands: 01 battery, 02 scan a barcode (BarcodeInFront), 03 beep
     * {00 on/off, 01 time}, 05 set / 06 get the sleep time, 07 LED {0 off, 1 on, 2 blink + three values}; 0xE9 flash:
     * 01 tag total, 02 tags not fetched yet, 03 delete all; 0xEB the next stored EPCs (0xEC: count, then each EPC with
     * its length byte; an empty batch at the end).
     */
    private void portableReader(int cmd, byte[] d) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (cmd == 0x93 || cmd == 0x95) {
            int count = u16(d, 7), p = 9 + (count + 7) / 8, words = u16(d, p + 3);
            try {
                List<UhfTag> seen = seen(d[4], u16(d, 5), count, Arrays.copyOfRange(d, 9, p));
                if (seen.isEmpty()) throw new UhfTag.Refused(UhfTag.Result.NO_TAG);
                byte[] data = cmd == 0x93 ? Arrays.copyOfRange(d, p + 5, p + 5 + words * 2) : new byte[words * 2];
                seen.get(0).write(Arrays.copyOf(d, 4), d[p], u16(d, p + 1), data);
                send(cmd + 1, 1, 0);
            } catch (UhfTag.Refused refused) {
                send(cmd + 1, 0, refused.result.ordinal() + 1);
            }
        } else if (cmd == 0xE0 || cmd == 0xEB) {
            java.util.Iterator<byte[]> records = cmd == 0xE0 ? keptTags.iterator()
                    : flash.subList(flashFetched, flash.size()).iterator();
            out.write(0);
            int count = 0;
            while (count < 100 && records.hasNext()) {
                byte[] r = records.next();
                if (out.size() + 1 + r.length > BATCH) break;
                if (cmd == 0xE0) records.remove();
                out.write(r.length);
                out.write(r, 0, r.length);
                count++;
            }
            byte[] batch = out.toByteArray();
            batch[0] = (byte) count;
            if (cmd == 0xEB) flashFetched += count;
            send(cmd + 1, batch);
        } else if (cmd == 0xE9) {
            if (d[0] == 3) {
                flash.clear();
                flashFetched = 0;
            }
            int n = d[0] == 1 ? flash.size() : d[0] == 2 ? flash.size() - flashFetched : 0;
            send(0xEA, n >> 8, n);
        } else switch (d[0]) {
            case 0x01: send(0xE5, 1, battery); break;
            case 0x02:
                byte[] barcode = BarcodeInFront.data();
                out.write(barcode == null ? 0 : 2);
                if (barcode != null) out.write(barcode, 0, barcode.length);
                send(0xE5, out.toByteArray());
                break;
            case 0x03:
                if (d[1] == 0) beep = d[2]; else beepTime = d[2] & 0xFF;
                send(0xE5, 1);
                break;
            case 0x05: sleepTime = d[1] & 0xFF; send(0xE5, 1); break;
            case 0x06: send(0xE5, 6, sleepTime); break;
            case 0x07:
                led = d[1];
                if (led == 2) ledBlink = new int[]{d[2] & 0xFF, d[3] & 0xFF, d[4] & 0xFF};
                send(0xE5, 1);
                break;
            default: send(0xE5, 0);
        }
    }
}
