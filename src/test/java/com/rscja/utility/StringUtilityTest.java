/*
 * Tests for StringUtility: converting between hex text, byte and char arrays, and ints laid out as
 * in device replies, plus the checks callers apply to what they are given. Each test calls the
 * static methods directly, so the tests share no state.
 */
package com.rscja.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilityTest {

    @Test
    public void hexTextToDeviceBytesAndBack() {
        // Lower- and upper-case digits both parse, so "00a5FF10" gives four bytes, with 0xA5 and
        // 0xFF held as negative Java bytes.
        assertArrayEquals(new byte[]{0x00, (byte) 0xA5, (byte) 0xFF, 0x10}, StringUtility.hexString2Bytes("00a5FF10"));
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A}, StringUtility.hexStringToBytes("A55A"));
        // An empty string gives an empty array, not null.
        assertEquals(0, StringUtility.hexString2Bytes("").length);
        assertArrayEquals(new char[]{0x00, 0xA5, 0xFF}, StringUtility.hexString2Chars("00A5FF"));
        assertEquals("00A5FF10", StringUtility.bytesHexString(new byte[]{0x00, (byte) 0xA5, (byte) 0xFF, 0x10}));
        // Each char prints as two upper-case hex digits, so 0x30 gives "30".
        assertEquals("3000E280", StringUtility.chars2HexString(new char[]{0x30, 0x00, 0xE2, 0x80}, 4));
        // Byte 0x80 (-128) prints as "80", with no sign extension.
        assertEquals("80", StringUtility.byte2HexString((byte) 0x80));
    }

    @Test
    public void lengthsCallersPassAreTakenAndClamped() {
        byte[] reply = {0x01, 0x02, (byte) 0xFE, 0x04};
        assertEquals("0102", StringUtility.bytesHexString(reply, 2));
        // The arguments are offset 1 and count 2, which take 0x02 and 0xFE.
        assertEquals("02FE", StringUtility.bytes2HexString(reply, 1, 2));
        // True puts one space between bytes and none after the last.
        assertEquals("01 02 FE", StringUtility.bytesHexString(reply, 0, 3, true));
        // A TID shorter than the 12 chars the readers ask for.
        assertEquals("E2801105", StringUtility.chars2HexString(new char[]{0xE2, 0x80, 0x11, 0x05}, 12));
        // A length of 9 on this 4-byte reply is clamped to the array's length.
        assertEquals("0102FE04", StringUtility.bytesToHexString(reply, 9));
        assertArrayEquals(new byte[]{0x01, 0x02}, StringUtility.charsTobytes(new char[]{0x01, 0x02, 0x03}, 2));
    }

    @Test
    public void intsAndBytesAsRepliesCarryThem() {
        // The bytes are big-endian: 66614 is 0x00010436.
        assertArrayEquals(new byte[]{0x00, 0x01, 0x04, 0x36}, StringUtility.int2Bytes(66614));
        // A whole reply: status in its first four bytes, big-endian.
        assertEquals(258, StringUtility.bytesToInt(new byte[]{0, 0, 1, 2, 0, 0, 0, 9}));
        // The bytes are read as a signed int, so 0xFFFFFFFE gives -2.
        assertEquals(-2, StringUtility.bytesToInt(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}));
        // The value comes back unsigned: 0x80000001 is 2147483649, not negative.
        assertEquals(0x80000001L, StringUtility.byteArrayTolong(new byte[]{(byte) 0x80, 0, 0, 1}));
        assertArrayEquals(new char[]{0xFF, 0x7F}, StringUtility.bytesTochars(new byte[]{(byte) 0xFF, 0x7F}, 2));
        // The bits are read most significant first, so "10000001" gives 0x81.
        assertEquals((byte) 0x81, StringUtility.BitToByte("10000001"));
    }

    @Test
    public void checksOfWhatCallersAreGiven() {
        assertTrue(StringUtility.isHexNumberRex("00aF"));
        assertFalse(StringUtility.isHexNumberRex("00G0"));
        assertFalse(StringUtility.isHexNumberRex(""));
        assertTrue(StringUtility.isEmpty(null));
        assertTrue(StringUtility.isIP("192.168.99.202"));
        // 256 is out of range for an address part.
        assertFalse(StringUtility.isIP("192.168.1.256"));
        assertFalse(StringUtility.isIP("192.168.1"));
        assertTrue(StringUtility.isDecimal("0123"));
        assertFalse(StringUtility.isDecimal("12a"));
    }
}
