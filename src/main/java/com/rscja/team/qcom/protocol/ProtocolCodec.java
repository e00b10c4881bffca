/*
 * Gives the network readers' command names to UhfProtocol's frame builders and reply parsers. Each
 * method except the last forwards unchanged to one UhfProtocol method, so frame layout and reply
 * checks live there. Some methods share a target: both service-port builders build the same frame,
 * and both service-port parsers read it the same way. parseSingleTagData is the only one with its
 * own step: it pulls the 0x81 data part out of a frame before decoding the tag.
 */
package com.rscja.team.qcom.protocol;

import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.entity.WifiConfig;
import com.rscja.team.qcom.command.UhfProtocol;

/**
 * The frames of the fixed readers on the network (BaseUhfDevice), under the names that the network readers use for
 * the system commands of the serial ones.
 */
public class ProtocolCodec extends UhfProtocol {

    public byte[] setAntBlinkSendData(byte[] ants) {
        return getAntBlinkSendData(ants);
    }

    public byte[] setAntennaPowerSendData(int ant, int power) {
        return getAntennaPowerSendData(ant, power);
    }

    public byte[] setEthernetConfigSendData(ReaderIPEntity entity) {
        return getEthernetConfigSendData(entity);
    }

    public boolean parseSetEthernetConfigData(byte[] data) {
        return parseEthernetConfigData(data);
    }

    public byte[] setEthernetDynamicIpSendData() {
        return getEthernetDynamicIpSendData();
    }

    public boolean parseSetEthernetDynamicIpData(byte[] data) {
        return parseEthernetDynamicIpData(data);
    }

    public byte[] getCurrentIpSendData() {
        return getReaderCurrentIpSendData();
    }

    public ReaderIPEntity parseCurrentIpData(byte[] data) {
        return parseReaderCurrentIpData(data);
    }

    public byte[] setTcpServicePortSendData(int port) {
        return getTcpServicePortSendData(port);
    }

    public boolean parseSetTcpServicePortData(byte[] data) {
        return parseTcpServicePortData(data);
    }

    /**
     * Builds the same frame as setTcpServicePortSendData.
     */
    public byte[] setServicePortSendData(int port) {
        return getTcpServicePortSendData(port);
    }

    /**
     * Reads the reply the same way as parseSetTcpServicePortData.
     */
    public boolean parseSetServicePortData(byte[] data) {
        return parseTcpServicePortData(data);
    }

    public byte[] setWifiConfigSendData(WifiConfig config) {
        return getWifiConfigSendData(config);
    }

    public boolean parseSetWifiConfigData(byte[] data) {
        return parseWifiConfigData(data);
    }

    /**
     * The file length and MD5 go into UhfProtocol's upgrade-MD5 frame.
     */
    public byte[] getUpgradeFileLengthSendData(long length, byte[] md5) {
        return getUpgradeMd5SendData(length, md5);
    }

    public boolean parseUpgradeFileLengthData(byte[] data) {
        return parseUpgradeMd5Data(data);
    }

    /**
     * Buffered tags are decoded by the same parser as inventory tag frames.
     */
    public UHFTAGInfo parseBufferedTagData(byte[] frame) {
        return parseInventoryTagData(frame);
    }

    /** The 0x81 reply to a single inventory; null when no tag answered. */
    public UHFTAGInfo parseSingleTagData(byte[] frame, boolean withRssi) {
        byte[] data = parseResponse(0x81, frame);
        // A null data part and an empty one both mean no tag; otherwise withRssi is passed on to
        // toTagInfo.
        return data == null || data.length == 0 ? null : toTagInfo(data, withRssi);
    }
}
