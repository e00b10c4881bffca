package com.rscja.team.qcom.uart;

import com.rscja.deviceapi.entity.AntennaPowerEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.team.qcom.deviceapi.JavaUrxProtocolParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The frames of the fixed readers (A4, A8) on a serial line or the network: the URx frames of JavaUrxProtocolParser
 * and the reader's system commands, 0xA1 with the sub-command in data[0], answered by 0xA2 whose data starts with the
 * same sub-command (a set is answered {sub, 1} when done, {sub, 0} when refused). The parsers take the data part of a
 * reply, as the readers' transports hand it on, or a whole frame.
 */
public class UhfProtocol extends JavaUrxProtocolParser {

    public UhfProtocol() {
    }

    /** A reply's data part is parsed as the frame of the expected command (it was matched when it was received). */
    @Override
    protected byte[] parseResponse(int command, byte[] data) {
        // A data part of 8 or more bytes that begins A5 5A is taken as a whole frame. Other data
        // is wrapped into a frame of the expected command, so the URx parser can check it.
        boolean wholeFrame = data == null || data.length >= 8 && (data[0] & 0xFF) == 0xA5 && data[1] == 0x5A;
        return super.parseResponse(command, wholeFrame ? data : makeSendData(command, data));
    }

    /** System command: 0xA1, the sub-command, then its parameters. */
    protected byte[] systemSendData(int sub, byte[] params) {
        byte[] data = new byte[params.length + 1];
        // The sub-command keeps only its low byte.
        data[0] = (byte) sub;
        System.arraycopy(params, 0, data, 1, params.length);
        return makeSendData(0xA1, data);
    }

    protected byte[] systemSendData(int sub, int... params) {
        byte[] bytes = new byte[params.length];
        // Each parameter keeps only its low byte, so a 16-bit value is passed as (v >> 8, v).
        for (int i = 0; i < params.length; i++) bytes[i] = (byte) params[i];
        return systemSendData(sub, bytes);
    }

    /** The data of the 0xA2 reply to this sub-command, after the sub-command; null for any other reply. */
    protected byte[] parseSystemData(int sub, byte[] data) {
        byte[] params = parseResponse(0xA2, data);
        // sub is compared with the reply's byte as 0..255, so callers pass 0x00..0xFF.
        if (params == null || params.length == 0 || (params[0] & 0xFF) != sub) {
            return null;
        }
        // Empty when the reply holds only the sub-command.
        return Arrays.copyOfRange(params, 1, params.length);
    }

    protected boolean parseSystemResult(int sub, byte[] data) {
        byte[] params = parseSystemData(sub, data);
        // Only a status byte of 1 counts as done. A missing status byte reads as refused.
        return params != null && params.length > 0 && params[0] == 0x01;
    }

    protected String parseSystemText(int sub, byte[] data) {
        byte[] params = parseSystemData(sub, data);
        // A reply holding only the sub-command gives "".
        return params == null ? null : new String(params, StandardCharsets.UTF_8);
    }

    /** Four bytes of a dotted address; none given is 0.0.0.0. */
    private static void writeIp(ByteArrayOutputStream out, String ip) {
        String[] parts = ip == null || ip.isEmpty() ? new String[]{"0", "0", "0", "0"} : ip.split("\\.");
        for (String part : parts) out.write(Integer.parseInt(part));
    }

    /** Address, subnet mask, gateway, DNS 1 and DNS 2, four bytes each. */
    private static void writeIpConfig(ByteArrayOutputStream out, ReaderIPEntity entity) {
        writeIp(out, entity.getIp());
        writeIp(out, entity.getSubnetMask());
        writeIp(out, entity.getGateway());
        writeIp(out, entity.getDns1());
        writeIp(out, entity.getDns2());
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // The length takes one byte, so the text must be at most 255 UTF-8 bytes. A null text is
        // sent with length 0.
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public byte[] getBuzzerOffSendData() {
        // Off and on share sub-command 0x0D, so both parse methods read the same reply.
        return systemSendData(0x0D, 0);
    }

    public boolean parseBuzzerOffData(byte[] data) {
        return parseSystemResult(0x0D, data);
    }

    /** The buzzer on for this many milliseconds. */
    public byte[] getBuzzerOnSendData(int time) {
        // Time is two bytes, big-endian; for example, 500 ms gives 01 F4. Only the low 16 bits are
        // kept.
        return systemSendData(0x0D, 1, time >> 8, time);
    }

    public boolean parseBuzzerOnData(byte[] data) {
        return parseSystemResult(0x0D, data);
    }

    /** The host on the serial line takes the reader's UHF module ({0x37, 1}). */
    public byte[] getOpenUhfSendData() {
        return systemSendData(0x37, 1);
    }

    public boolean parseOpenUhfData(byte[] data) {
        return parseSystemResult(0x37, data);
    }

    /** The host's status on the line as it leaves: it gives the UHF module back ({0x37, 0}). */
    public byte[] getStatusSendData() {
        // Same sub-command as getOpenUhfSendData, with 0 in place of 1.
        return systemSendData(0x37, 0);
    }

    /** The upgrade of the reader's TCP service announced: its length (4 bytes) and MD5 (16 bytes). */
    public byte[] getUpgradeMd5SendData(long length, byte[] md5) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Length is four bytes, big-endian; for example, 1,000,000 gives 00 0F 42 40.
        for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (length >> shift));
        // The MD5 is written as given; its 16 bytes are not checked.
        out.write(md5, 0, md5.length);
        return systemSendData(0x15, out.toByteArray());
    }

    public boolean parseUpgradeMd5Data(byte[] data) {
        return parseSystemResult(0x15, data);
    }

    public byte[] getTcpServiceVersionSendData() {
        return systemSendData(0x16);
    }

    public String parseTcpServiceVersionData(byte[] data) {
        return parseSystemText(0x16, data);
    }

    /** The reader's Ethernet address set by hand (DHCP off). */
    public byte[] getEthernetConfigSendData(ReaderIPEntity entity) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeIpConfig(out, entity);
        return systemSendData(0x18, out.toByteArray());
    }

    public boolean parseEthernetConfigData(byte[] data) {
        return parseSystemResult(0x18, data);
    }

    /** SSID and password (length, then UTF-8), then 1 and the address of a static configuration, or 0 for DHCP. */
    public byte[] getWifiConfigSendData(WifiConfig config) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeText(out, config.getSsid());
        writeText(out, config.getPassword());
        out.write(config.isStaticIp() ? 1 : 0);
        // The address block follows only for a static configuration.
        if (config.isStaticIp()) writeIpConfig(out, config.getStaticIpConfig());
        return systemSendData(0x19, out.toByteArray());
    }

    public boolean parseWifiConfigData(byte[] data) {
        return parseSystemResult(0x19, data);
    }

    /** Blinks the LEDs of the antennas in the mask {ANT9-16, ANT1-8}; the reader does not answer. */
    public byte[] getAntBlinkSendData(byte[] ants) {
        return systemSendData(0x1A, ants);
    }

    public byte[] getTcpServicePortSendData(int port) {
        // Port is two bytes, big-endian; for example, 8080 gives 1F 90.
        return systemSendData(0x20, port >> 8, port);
    }

    public boolean parseTcpServicePortData(byte[] data) {
        return parseSystemResult(0x20, data);
    }

    public byte[] getWifiSwitchSendData(boolean on) {
        return systemSendData(0x23, on ? 1 : 0);
    }

    public boolean parseWifiSwitchData(byte[] data) {
        return parseSystemResult(0x23, data);
    }

    public byte[] getHardwareVersionSendData() {
        return systemSendData(0x24);
    }

    public String parseHardwareVersionData(byte[] data) {
        return parseSystemText(0x24, data);
    }

    /** The reader answers with the text of its Ethernet configuration. */
    public byte[] getEthernetIpConfigSendData() {
        return systemSendData(0x25);
    }

    public String parseEthernetIpConfigData(byte[] data) {
        return parseSystemText(0x25, data);
    }

    public byte[] getWifiIpConfigSendData() {
        return systemSendData(0x26);
    }

    public String parseWifiIpConfigData(byte[] data) {
        return parseSystemText(0x26, data);
    }

    /** The reader answers with plain text, not a frame. */
    public byte[] getWifiInfoSendData() {
        return systemSendData(0x27);
    }

    public byte[] getRebootSendData() {
        return systemSendData(0x29);
    }

    public boolean parseRebootData(byte[] data) {
        return parseSystemResult(0x29, data);
    }

    public byte[] getEthernetDynamicIpSendData() {
        return systemSendData(0x32);
    }

    public boolean parseEthernetDynamicIpData(byte[] data) {
        return parseSystemResult(0x32, data);
    }

    /** The address the reader has now and its TCP service port: {ip1..ip4, port_hi, port_lo}. */
    public byte[] getReaderCurrentIpSendData() {
        return systemSendData(0x36);
    }

    public ReaderIPEntity parseReaderCurrentIpData(byte[] data) {
        byte[] d = parseSystemData(0x36, data);
        // Needs at least the six bytes of address and port. Any more bytes are ignored.
        if (d == null || d.length < 6) {
            return null;
        }
        // The port comes from two bytes, big-endian; for example, 1F 90 gives 8080.
        return new ReaderIPEntity((d[0] & 0xFF) + "." + (d[1] & 0xFF) + "." + (d[2] & 0xFF) + "." + (d[3] & 0xFF),
                (d[4] & 0xFF) << 8 | d[5] & 0xFF);
    }

    /** The output power of one antenna, as one antenna record of the 0x13 reply. */
    public byte[] getAntennaPowerSendData(int ant, int power) {
        // Power is sent in hundredths, big-endian, and written twice. For example, 30 gives 3000,
        // sent as 0B B8 0B B8.
        int p = power * 100;
        return makeSendData(0x10, new byte[]{0x00, (byte) ant, (byte) (p >> 8), (byte) p, (byte) (p >> 8), (byte) p});
    }

    public List<AntennaPowerEntity> parseAntennaPowerData(byte[] data) {
        return parseAntennaPower(data);
    }

    /** A tag of the 0x83 stream. */
    public UHFTAGInfo parseInventoryTagData(byte[] data) {
        // Takes a data part or a whole 0x83 frame, as parseResponse allows.
        return parseReadTagInfo(parseResponse(0x83, data));
    }
}
