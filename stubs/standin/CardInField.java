package standin;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in: the card that a run places in the field of the device's card readers (LF 125 kHz tags, ISO14443A-4 CPU
 * and ISO14443B cards, the BYL transit card) and the PSAM in the reader's slot. Each stand-in DeviceAPI holds one
 * {@link Reader}, where its card calls end: a reader answers from the card when it is powered and the card is of the
 * protocol asked for. Answers are {status, data...} with status {@link #OK}; the BYL calls answer in their own layouts.
 */
public final class CardInField {

    /** The kinds of card, in the order of the device's card type numbers; the LF tags come first. */
    public enum Type { ID_CARD, EM4305, EM4450, HITAG_S, HITAG_1, HID, FDX_B, NEEDLE, ISO14443A_CPU, ISO14443B, BYL }

    public static final int OK = 0, WRONG_PASSWORD = -2, NO_CARD = -3, OVERRUN = -4, NOT_CONFIRMED = -62,
            LOW_BALANCE = -70;

    /** The LF reader's version, as the module reports it. */
    public static final String LF_VERSION = "LF125K V1.0";

    /** One card or tag. */
    public static class Card {
        public final Type type;
        /** Its UID (an FDX-B tag: its telegram, identification code then data block; a BYL card: its number). */
        public byte[] uid;
        public byte[] memory = new byte[0];
        /** The password that guards its memory, null when none does. */
        public Integer password;
        /** Its answer to a reset: the ATS of a CPU card, the application data and protocol info of a type B card. */
        public byte[] ats = new byte[0];
        /** The files of a CPU or type B card, by file ID or application name (hex). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** A BYL card's purse, in cents, its city and its count of transactions. */
        public int balance, city, counter;
        private String selected;

        public Card(Type type, String uidHex) {
            this.type = type;
            this.uid = UhfTag.hex(uidHex);
        }

        public Card memory(String hex, Integer password) {
            this.memory = UhfTag.hex(hex);
            this.password = password;
            return this;
        }

        public Card ats(String hex) {
            this.ats = UhfTag.hex(hex);
            return this;
        }

        public Card file(String idHex, String contentHex) {
            files.put(idHex.toUpperCase(), UhfTag.hex(contentHex));
            return this;
        }

        public Card purse(int city, int balanceCents) {
            this.city = city;
            this.balance = balanceCents;
            return this;
        }
    }

    private static volatile Card card;
    private static volatile byte[] psam;

    private CardInField() {
    }

    public static void place(Card placed) {
        card = placed;
    }

    public static void remove() {
        card = null;
    }

    /** Puts a PSAM with its 7-byte ID in the slot; null takes it out. */
    public static void insertPsam(String idHex) {
        psam = idHex == null ? null : UhfTag.hex(idHex);
    }

    /** The card readers of one device (LF, HF, PSAM slot) and what they do with the card in the field. */
    public static class Reader {
        private boolean lfOn, needle, hfOn, psamOn;
        private int psamSerial;
        /** The answer to the last consume, which a confirm checks and a clean forgets. */
        private byte[] lastConsume;

        public int lfInit(int mode) {
            lfOn = true;
            needle = mode == 1;
            return OK;
        }

        public int lfFree() {
            lfOn = false;
            return OK;
        }

        public int hfInit() {
            hfOn = true;
            return OK;
        }

        public int hfFree() {
            hfOn = false;
            return OK;
        }

        public int psamInit() {
            psamOn = psam != null;
            return psamOn ? OK : NO_CARD;
        }

        public int psamFree() {
            psamOn = false;
            return OK;
        }

        /** The card in the field if it is of this type and its reader is on (a needle tag: tuned to needle tags). */
        private Card find(int type) {
            Card c = card;
            Type t = Type.values()[type];
            boolean on = t.compareTo(Type.NEEDLE) <= 0 ? lfOn && (t != Type.NEEDLE || needle) : hfOn;
            return on && c != null && c.type == t ? c : null;
        }

        private static byte[] answer(byte[]... parts) {
            ByteBuffer out = ByteBuffer.allocate(1 + Arrays.stream(parts).mapToInt(p -> p.length).sum()).put((byte) OK);
            for (byte[] part : parts) out.put(part);
            return out.array();
        }

        public byte[] uid(int type) {
            Card c = find(type);
            return c == null ? new byte[]{NO_CARD} : answer(c.uid);
        }

        public byte[] lfVersion() {
            return lfOn ? answer(LF_VERSION.getBytes()) : new byte[]{NO_CARD};
        }

        public byte[] read(int type, int password) {
            Card c = find(type);
            if (c == null) return new byte[]{NO_CARD};
            if (c.password != null && c.password != password) return new byte[]{WRONG_PASSWORD};
            return answer(c.memory);
        }

        /** Writes from the start of the memory; an FDX-B tag gets a new telegram. */
        public int write(int type, int password, byte[] data, int len) {
            Card c = find(type);
            if (c == null) return NO_CARD;
            if (c.password != null && c.password != password) return WRONG_PASSWORD;
            if (c.type == Type.FDX_B) {
                c.uid = Arrays.copyOf(data, len);
            } else if (len > c.memory.length) {
                return OVERRUN;
            } else {
                System.arraycopy(data, 0, c.memory, 0, len);
            }
            return OK;
        }

        public byte[] rats() {
            Card c = find(Type.ISO14443A_CPU.ordinal());
            return c == null ? new byte[]{NO_CARD} : answer(c.ats);
        }

        /** Activates the card anew (no file selected): a CPU card answers its ATS, a type B card its ATQB. */
        public byte[] reset(int type) {
            Card c = find(type);
            if (c == null) return new byte[]{NO_CARD};
            c.selected = null;
            return c.type == Type.ISO14443B ? answer(new byte[]{0x50}, c.uid, c.ats) : answer(c.ats);
        }

        public byte[] transceive(int type, byte[] cmd, int len) {
            Card c = find(type);
            return c == null ? new byte[]{NO_CARD} : answer(apdu(c, Arrays.copyOf(cmd, len)));
        }

        /** An ISO7816-4 APDU on the card's files: SELECT, READ BINARY, UPDATE BINARY; the answer ends in its SW. */
        private static byte[] apdu(Card c, byte[] cmd) {
            if (cmd.length < 4) return sw(0x6700);
            // Any class byte but 00 gets 6E00 here, though ISO 7816-4 also defines others, such as
            // those for logical channels and secure messaging.
            if (cmd[0] != 0) return sw(0x6E00);
            // Extended-length APDUs (Lc 00 and two more length bytes) are not recognised here;
            // byte 5 is always read as a short Lc.
            int lc = cmd.length > 5 ? cmd[4] & 0xFF : 0;
            if (cmd.length < 5 + lc) return sw(0x6700);
            byte[] body = lc == 0 ? new byte[0] : Arrays.copyOfRange(cmd, 5, 5 + lc);
            int le = cmd.length == 5 ? cmd[4] & 0xFF : cmd.length > 5 + lc ? cmd[5 + lc] & 0xFF : 0;
            // In ISO 7816-4 a set top bit in P1 of READ or UPDATE BINARY names a short EF
            // identifier; this stub masks that bit off and always uses the selected file.
            int offset = (cmd[2] & 0x7F) << 8 | cmd[3] & 0xFF;
            byte[] file = c.selected == null ? null : c.files.get(c.selected);
            switch (cmd[1] & 0xFF) {
                case 0xA4:
                    // SELECT ignores P1 and P2 here and looks the body up as a file ID or a name
                    // alike, where ISO 7816-4 chooses by P1 (00 by file ID, 04 by DF name).
                    String id = UhfTag.toHex(body).toUpperCase();
                    if (!c.files.containsKey(id)) return sw(0x6A82);
                    c.selected = id;
                    return sw(0x9000);
                case 0xB0:
                    if (file == null) return sw(0x6986);
                    if (offset > file.length) return sw(0x6B00);
                    // An Le of 00 means up to 256 bytes in ISO 7816-4; here it returns the rest of
                    // the file, which can be longer.
                    int n = le == 0 ? file.length - offset : Math.min(le, file.length - offset);
                    return ByteBuffer.allocate(n + 2).put(file, offset, n).put(sw(0x9000)).array();
                case 0xD6:
                    if (file == null) return sw(0x6986);
                    if (offset + lc > file.length) return sw(0x6A84);
                    System.arraycopy(body, 0, file, offset, lc);
                    return sw(0x9000);
                default:
                    return sw(0x6D00);
            }
        }

        private static byte[] sw(int sw) {
            return new byte[]{(byte) (sw >> 8), (byte) sw};
        }

        // The BYL card: the PSAM debits the purse of the card in the field.

        /**
         * Debits amount (4 bytes of cents, big-endian) at time (7 BCD bytes): status, 0, time, terminal number (the
         * PSAM ID's first 6 bytes), PSAM serial (4), card number (8), card's count (2), city (2), old balance (4),
         * amount (4), type 06 (purchase), TAC (4), then 14 bytes of card data left 0: 58 bytes.
         */
        public byte[] consume(byte[] time, char[] amount) {
            Card c = find(Type.BYL.ordinal());
            byte[] psamId = psam;
            if (c == null || !psamOn || psamId == null) return new byte[]{NO_CARD};
            int cents = amount[0] << 24 | amount[1] << 16 | amount[2] << 8 | amount[3];
            if (cents > c.balance) return new byte[]{LOW_BALANCE};
            ByteBuffer out = ByteBuffer.allocate(58).put(new byte[2]).put(time, 0, 7).put(psamId, 0, 6)
                    .putInt(++psamSerial).put(Arrays.copyOf(c.uid, 8)).putShort((short) ++c.counter)
                    .putShort((short) c.city).putInt(c.balance).putInt(cents).put((byte) 6);
            CRC32 tac = new CRC32();
            tac.update(psamId);
            tac.update(out.array(), 2, 38);
            out.putInt((int) tac.getValue());
            c.balance -= cents;
            lastConsume = out.array();
            return lastConsume;
        }

        /** Confirms the last consume of this card at this time and count: 0, 4, its TAC. */
        public byte[] confirm(byte[] time, char[] dealnum, char[] cardnum) {
            Card c = find(Type.BYL.ordinal());
            if (c == null) return new byte[]{NO_CARD};
            byte[] last = lastConsume;
            byte[] asked = ByteBuffer.allocate(17).put(time, 0, 7).put(toBytes(cardnum, 8)).put(toBytes(dealnum, 2)).array();
            byte[] done = last == null ? null
                    : ByteBuffer.allocate(17).put(last, 2, 7).put(last, 19, 10).array();
            if (!Arrays.equals(asked, done)) return new byte[]{NOT_CONFIRMED};
            return ByteBuffer.allocate(6).put((byte) OK).put((byte) 4).put(last, 40, 4).array();
        }

        private static byte[] toBytes(char[] chars, int len) {
            byte[] out = new byte[len];
            for (int i = 0; i < len; i++) out[i] = (byte) chars[i];
            return out;
        }

        public int clean() {
            lastConsume = null;
            return OK;
        }

        /** 0, 0, balance in cents (4), city (4), the card number's last 4 bytes. */
        public byte[] balance() {
            Card c = find(Type.BYL.ordinal());
            if (c == null) return new byte[]{NO_CARD};
            byte[] number = Arrays.copyOf(c.uid, 8);
            return ByteBuffer.allocate(14).put(new byte[2]).putInt(c.balance).putInt(c.city).put(number, 4, 4).array();
        }

        /** 0, 0, the PSAM's 7-byte ID. */
        public byte[] psamId() {
            byte[] id = psam;
            return psamOn && id != null ? ByteBuffer.allocate(9).put(new byte[2]).put(id, 0, 7).array() : new byte[]{NO_CARD};
        }
    }
}
