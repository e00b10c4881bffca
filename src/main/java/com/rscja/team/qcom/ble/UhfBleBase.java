/*
 * Runs two paths over one link. A request goes through ask: a protocol method builds the frame,
 * the link's sendAndReceive waits up to TIMEOUT for the reply, and a matching parse method decodes
 * it. Inventory data goes the other way: startInventoryTag only sends, and received splits the
 * incoming notifications into tag frames and passes each tag to the shared callback, or queues it
 * for the buffer readers when no callback is set. setBluetoothData must be called first; until
 * then ask returns null and startInventoryTag returns false. State shared across threads (link,
 * working, supportRssi) is volatile, and the frame parser is used only under its own lock.
 */
package com.rscja.team.qcom.ble;

import android.content.Context;

import com.rscja.deviceapi.BluetoothReader;
import com.rscja.deviceapi.UHFDataParser;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.deviceapi.interfaces.IUHF;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.deviceapi.interfaces.IUHFLocationCallback;
import com.rscja.deviceapi.interfaces.IUhfBle;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.deviceapi.interfaces.ScanBTCallback;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;
import com.rscja.team.qcom.protocol.UhfBleProtocolParser;
import com.rscja.team.qcom.protocol.UhfFrameParser;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The UHF side of a Bluetooth reader's main board, one for both boards (N52, N51). Each UHF call is a request frame of
 * {@link QcomUhfProtocolParser} sent over the link that UhfBleReader hands in ({@link IBluetoothData}) and answered by
 * its reply frame. While an inventory runs the reader notifies its tags in batches (0xE1), split here from the bytes
 * the link passes on. The link itself, finding a tag and the reader's own functions (battery, barcode, LED, beeper,
 * versions, name, keys) are UhfBleReader's, which does them through FrameParser: their members here do nothing.
 */
public abstract class UhfBleBase implements IUhfBle, ConnectionStatusCallback<Object> {

    /**
     * Passed as the reply wait to every sendAndReceive in ask.
     */
    private static final int TIMEOUT = 1000;
    /** Kept for both boards, as the reader has one callback whichever board answers. */
    private static volatile IUHFInventoryCallback inventoryCallback;

    private final QcomUhfProtocolParser protocol = QcomUhfProtocolParser.getInstance();
    /**
     * One parser per instance, fed and polled only inside synchronized (frames) in received.
     */
    private final UhfBleProtocolParser frames = new UhfBleProtocolParser();
    /**
     * Unbounded, so offer never fails; startInventoryTag clears it, and readTagFromBuffer and
     * readTagFromBufferList empty it.
     */
    private final LinkedBlockingQueue<UHFTAGInfo> tags = new LinkedBlockingQueue<>();
    /**
     * Request methods read this once into a local, so a link replaced during a call does not
     * change which link that call uses.
     */
    private volatile IBluetoothData link;
    private volatile boolean working;
    private volatile boolean supportRssi = true;

    public void setBluetoothData(IBluetoothData data) {
        link = data;
        // data must not be null; the call replaces any listener the link had, so every
        // notification from then on goes through received.
        data.setOnBleDataChangeListener(this::received);
    }

    private void received(byte[] data) {
        List<UHFTAGInfo> got = new ArrayList<>();
        synchronized (frames) {
            // Feeds a copy, so if the caller reuses its buffer afterwards, the bytes the parser
            // holds do not change.
            frames.feedBytes(Arrays.copyOf(data, data.length));
            for (UhfFrameParser.Frame f; (f = frames.pollTag()) != null; ) {
                // Tag frames with no payload are skipped rather than turned into tags.
                if (f.data.length > 0)
                    got.addAll(UHFDataParser.toEpcTidUserTagInfoList(f.data));
            }
            frames.drainFrames(); // replies are the link's
        }
        // Read once, so all tags of one notification go to the same place even if
        // setInventoryCallback runs meanwhile; the callback is called on the notifying thread,
        // after the frames lock is released.
        IUHFInventoryCallback callback = inventoryCallback;
        for (UHFTAGInfo tag : got) {
            if (!supportRssi)
                tag.setRssi("N/A");
            if (callback != null)
                callback.callback(tag);
            else
                tags.offer(tag);
        }
    }

    private byte[] ask(byte[] frame) {
        IBluetoothData l = link;
        // Returns null without sending anything when the frame is null or no link has been set.
        return frame == null || l == null ? null : l.sendAndReceive(frame, TIMEOUT);
    }

    /** A running inventory ends with the link. */
    @Override
    public void getStatus(ConnectionStatus status, Object device) {
        // Any status other than CONNECTED clears working, but it neither stops the reader nor
        // empties the queued tags.
        if (status != ConnectionStatus.CONNECTED)
            working = false;
    }

    /* Settings */
    @Override
    public boolean setRFLink(int rfLink) {
        return protocol.parseSetRFLinkData(ask(protocol.setRFLinkSendData(rfLink)));
    }

    @Override
    public int getRFLink() {
        return protocol.parseGetRFLinkData(ask(protocol.getRFLinkSendData()));
    }

    @Override
    public boolean setEPCMode() {
        return protocol.parseSetEPCModeData(ask(protocol.setEPCModeSendData()));
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return protocol.parseSetEPCAndTIDModeData(ask(protocol.setEPCAndTIDModeSendData()));
    }

    @Override
    public boolean setEPCAndTIDUserMode(int userAddress, int userLength) {
        return protocol.parseSetEPCAndTIDUserModeData(ask(protocol.setEPCAndTIDUserModeSendData(userAddress, userLength)));
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        // The decoded reply holds mode, user offset and user length in bytes 0 to 2.
        byte[] mode = protocol.parseGetEPCTIDModeData(ask(protocol.getEPCTIDModeSendData((char) 0, (char) 0)));
        if (mode == null)
            return null;
        // The masks read the bytes as unsigned, so an offset byte 0x80 gives 128, not -128.
        return new InventoryModeEntity.Builder().setMode(mode[0]).setUserOffset(mode[1] & 0xFF).setUserLength(mode[2] & 0xFF).build();
    }

    @Override
    public boolean setProtocol(int protocolType) {
        return protocol.parseSetProtocolData(ask(protocol.setProtocolSendData(protocolType)));
    }

    @Override
    public int getProtocol() {
        return protocol.parseGetProtocolData(ask(protocol.getProtocolSendData()));
    }

    @Override
    public boolean setCW(int flag) {
        return protocol.parseSetCWData(ask(protocol.setCWSendData((char) flag)));
    }

    @Override
    public int getCW() {
        return protocol.parseGetCWData(ask(protocol.getCWSendData()));
    }

    @Override
    public boolean setPower(int power) {
        return protocol.parseSetPowerData(ask(protocol.setPowerSendData(power)));
    }

    @Override
    public int getPower() {
        byte[] reply = ask(protocol.getPowerSendData());
        // With no reply, this returns -1 without calling the parser; the temperature, version and
        // single-tag reads below do the same with -1 or null.
        return reply == null ? -1 : protocol.parseGetPowerData(reply);
    }

    @Override
    public int getTemperature() {
        byte[] reply = ask(protocol.getTemperatureSendData());
        return reply == null ? -1 : protocol.parseTemperatureData(reply);
    }

    /** The hop frequency in MHz, sent in kHz. */
    @Override
    public boolean setFreHop(float frequency) {
        // MHz are scaled to kHz and truncated, e.g. 915.25 becomes 915250.
        return protocol.parseSetJumpFrequencyData(ask(protocol.setJumpFrequencySendData((int) (frequency * 1000))));
    }

    @Override
    public String getVersion() {
        byte[] reply = ask(protocol.getVersionSendData());
        return reply == null ? null : protocol.parseVersionData(reply);
    }

    @Override
    public boolean setFrequencyMode(int mode) {
        return protocol.parseSetFrequencyModeData(ask(protocol.setFrequencyModeSendData(mode)));
    }

    @Override
    public int getFrequencyMode() {
        return protocol.parseGetFrequencyModeData(ask(protocol.getFrequencyModeSendData()));
    }

    @Override
    public boolean setFilter(int bank, int ptr, int len, String data) {
        return protocol.parseSetFilterData(ask(protocol.setFilterSendData((char) bank, ptr, len, data)));
    }

    @Override
    public boolean setFastID(boolean enable) {
        return protocol.parseFastIdData(ask(protocol.setFastIdSendData(enable ? 1 : 0)));
    }

    @Override
    public boolean setTagFocus(boolean enable) {
        return protocol.parseSetTagfocusData(ask(protocol.setTagfocusSendData((char) (enable ? 1 : 0))));
    }

    @Override
    public boolean setGen2(Gen2Entity g) {
        // Each int field of the entity is narrowed to char in the order the frame expects; setGen2
        // reads g without a null check.
        return protocol.parseSetGen2Data(ask(protocol.setGen2SendData((char) g.getSelectTarget(), (char) g.getSelectAction(),
                (char) g.getSelectTruncate(), (char) g.getQ(), (char) g.getStartQ(), (char) g.getMinQ(), (char) g.getMaxQ(),
                (char) g.getQueryDR(), (char) g.getQueryM(), (char) g.getQueryTRext(), (char) g.getQuerySel(),
                (char) g.getQuerySession(), (char) g.getQueryTarget(), (char) g.getLinkFrequency())));
    }

    @Override
    public Gen2Entity getGen2() {
        // The decoded reply must hold at least 14 values, in the same order that setGen2 sends
        // them.
        byte[] v = protocol.parseGetGen2Data(ask(protocol.getGen2SendData()));
        if (v == null)
            return null;
        Gen2Entity g = new Gen2Entity();
        g.setSelectTarget(v[0]);
        g.setSelectAction(v[1]);
        g.setSelectTruncate(v[2]);
        g.setQ(v[3]);
        g.setStartQ(v[4]);
        g.setMinQ(v[5]);
        g.setMaxQ(v[6]);
        g.setQueryDR(v[7]);
        g.setQueryM(v[8]);
        g.setQueryTRext(v[9]);
        g.setQuerySel(v[10]);
        g.setQuerySession(v[11]);
        g.setQueryTarget(v[12]);
        g.setLinkFrequency(v[13]);
        return g;
    }

    /** This protocol has no PWM command. */
    @Override
    public boolean setPwm(int workTime, int waitTime) {
        return false;
    }

    @Override
    public int[] getPwm() {
        return null;
    }

    @Override
    public boolean setReaderAwaitSleepTime(int time) {
        return protocol.parseSetReaderAwaitSleepTimeData(ask(protocol.setReaderAwaitSleepTimeSendData((char) time)));
    }

    @Override
    public int getReaderAwaitSleepTime() {
        return protocol.parseGetReaderAwaitSleepTimeData(ask(protocol.getReaderAwaitSleepTimeSendData()));
    }

    /** Without RSSI (false) the tags of an inventory are reported with the RSSI "N/A". */
    @Override
    public void setSupportRssi(boolean supportRssi) {
        this.supportRssi = supportRssi;
    }

    /* Inventory */
    @Override
    public void setInventoryCallback(IUHFInventoryCallback callback) {
        inventoryCallback = callback;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        byte[] reply = ask(protocol.getInventorySingleTagSendData());
        return reply == null ? null : protocol.parseInventorySingleTagData(reply);
    }

    /** The reader answers the start with its tag batches. */
    @Override
    public boolean startInventoryTag() {
        IBluetoothData l = link;
        // Clears the queue before sending, so tags left from an earlier run are not mixed with the
        // new one.
        tags.clear();
        // working follows only whether the send went out; the reader's tag batches then arrive
        // through received.
        working = l != null && l.send(protocol.getStartInventoryTagSendData());
        return working;
    }

    @Override
    public boolean stopInventory() {
        boolean stopped = protocol.parseStopInventoryData(ask(protocol.getStopInventorySendData()));
        // working is cleared only when the reader confirms the stop, so a failed stop leaves it
        // true.
        if (stopped)
            working = false;
        return stopped;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        // Returns null at once when the queue is empty; it does not wait for tags.
        return tags.poll();
    }

    @Override
    public List<UHFTAGInfo> readTagFromBufferList() {
        List<UHFTAGInfo> list = new ArrayList<>();
        tags.drainTo(list);
        return list;
    }

    @Override
    @Deprecated
    public List<UHFTAGInfo> readTagFromBufferList_EpcTidUser() {
        return readTagFromBufferList();
    }

    /* Tag memory */
    @Override
    public String readData(String accessPwd, int bank, int ptr, int count) {
        // The short overloads of read, write, erase, EPC write, kill and lock all pass bank 1,
        // pointer 0, length 0 and data "00" as the filter.
        return readData(accessPwd, 1, 0, 0, "00", bank, ptr, count);
    }

    @Override
    public String readData(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, int bank, int ptr, int count) {
        return protocol.parseReadData(ask(protocol.getReadSendData(accessPwd, filterBank, filterPtr, filterLen, filterData, bank, ptr, count)));
    }

    @Override
    public boolean writeData(String accessPwd, int bank, int ptr, int count, String data) {
        return writeData(accessPwd, 1, 0, 0, "00", bank, ptr, count, data);
    }

    @Override
    public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, int bank, int ptr, int count, String data) {
        return protocol.parseWriteData(ask(protocol.getWriteSendData(accessPwd, filterBank, filterPtr, filterLen, filterData, bank, ptr, count, data)));
    }

    @Override
    public boolean blockWriteData(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, int bank, int ptr, int count, String data) {
        return protocol.parseBlockWriteData(ask(protocol.blockWriteDataSendData(accessPwd, (char) filterBank, filterPtr, filterLen, filterData, (char) bank, ptr, (char) count, data)));
    }

    @Override
    public boolean eraseData(String accessPwd, int bank, int ptr, int count) {
        return eraseData(accessPwd, 1, 0, 0, "00", bank, ptr, count);
    }

    @Override
    public boolean eraseData(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, int bank, int ptr, int count) {
        return protocol.parseBlockEraseDataData(ask(protocol.blockEraseDataSendData(accessPwd, (char) filterBank, filterPtr, filterLen, filterData, (char) bank, ptr, (char) count)));
    }

    /** A new EPC: its PC word (the length) and the EPC, written from word 1 of the EPC bank. */
    @Override
    public boolean writeDataToEpc(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, String epc) {
        // One 16-bit word is 4 hex characters, so the EPC must be a non-empty multiple of 4 in
        // length.
        if (epc == null || epc.isEmpty() || epc.length() % 4 != 0)
            return false;
        int words = epc.length() / 4;
        // The word count goes in the top 5 bits of the PC's first byte, e.g. 24 hex characters
        // give 6 words, 6 << 3 = 0x30, and the PC "3000"; the byte holds counts only up to 31
        // words.
        String pc = StringUtility.byte2HexString((byte) (words << 3)) + "00";
        // Writes words + 1 words from word 1 so that the PC is included, e.g. 7 words of "3000"
        // followed by the 6-word EPC.
        return writeData(accessPwd, filterBank, filterPtr, filterLen, filterData, IUHF.Bank_EPC, 1, words + 1, pc + epc);
    }

    @Override
    public boolean writeDataToEpc(String accessPwd, String epc) {
        return writeDataToEpc(accessPwd, 1, 0, 0, "00", epc);
    }

    @Override
    public boolean killTag(String killPwd) {
        return killTag(killPwd, 1, 0, 0, "00");
    }

    @Override
    public boolean killTag(String killPwd, int filterBank, int filterPtr, int filterLen, String filterData) {
        return protocol.parseKillData(ask(protocol.getKillSendData(killPwd, filterBank, filterPtr, filterLen, filterData)));
    }

    @Override
    public boolean lockMem(String accessPwd, String lockCode) {
        return lockMem(accessPwd, 1, 0, 0, "00", lockCode);
    }

    @Override
    public boolean lockMem(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, String lockCode) {
        return protocol.parseLockData(ask(protocol.getLockSendData(accessPwd, filterBank, filterPtr, filterLen, filterData, lockCode)));
    }

    @Override
    public String generateLockCode(ArrayList<Integer> lockBanks, int lockMode) {
        return protocol.generateLockCode(lockBanks, lockMode);
    }

    /** This protocol has no BlockPermalock command. */
    @Override
    public boolean uhfBlockPermalock(String accessPwd, int filterBank, int filterPtr, int filterLen, String filterData, int readLock, int bank, int ptr, int range, byte[] mask) {
        return false;
    }

    /* Tags kept in the reader's flash */
    /** The tags the host has not fetched yet: batches of a count, then per tag its EPC length and EPC, until an empty one. */
    @Override
    public List<UHFTAGInfo> getTagDataFromFlash() {
        List<UHFTAGInfo> list = new ArrayList<>();
        while (true) {
            byte[] reply = ask(protocol.btGetTagDataFromFlashSendData());
            // A missing reply returns null and drops the tags gathered so far.
            if (reply == null)
                return null;
            byte[] batch = protocol.parseBtGetTagDataFromFlashData(reply);
            // A batch that decodes to null ends the loop and returns what has been gathered.
            if (batch == null)
                return list;
            // Byte 0 is the tag count, and each entry is a length byte followed by that many EPC
            // bytes; e.g. {2, 2, AA, BB, 1, CC} gives one tag from AA BB and one from CC. The loop
            // also stops at the end of the array.
            for (int i = 1, n = 0; n < (batch[0] & 0xFF) && i < batch.length; n++, i += 1 + (batch[i] & 0xFF)) {
                UHFTAGInfo tag = new UHFTAGInfo();
                // Math.min cuts an entry whose length byte runs past the end of the batch.
                tag.setEPC(StringUtility.bytesHexString(Arrays.copyOfRange(batch, i + 1, Math.min(batch.length, i + 1 + (batch[i] & 0xFF)))));
                list.add(tag);
            }
        }
    }

    @Override
    public boolean deleteAllTagToFlash() {
        return protocol.parseBtDeleteAllTagToFlashData(ask(protocol.btDeleteAllTagToFlashSendData()));
    }

    @Override
    public int getAllTagTotalFromFlash() {
        return protocol.parseBtGetAllTagNumFromFlashData(ask(protocol.btGetAllTagNumFromFlashSendData()));
    }

    @Override
    public int getNewTagTotalFromFlash() {
        return protocol.parseBtGetNewTagNumFromFlashData(ask(protocol.btGetNewTagNumFromFlashSendData()));
    }

    /* Firmware */
    @Override
    public boolean uhfJump2Boot() {
        // The no-argument jump uses type 1, and uhfJump2BootSTM32 below uses type 0.
        return uhfJump2Boot(1);
    }

    /** 1 the UHF module's boot loader, 0 the main board's. */
    @Override
    public boolean uhfJump2Boot(int type) {
        return protocol.parseUHFJump2BootData(ask(protocol.uhfJump2BootSendData((char) type)));
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return uhfJump2Boot(0);
    }

    @Override
    public boolean uhfStartUpdate() {
        return protocol.parseUHFStartUpdateData(ask(protocol.uhfStartUpdateSendData()));
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        // Sends one chunk of firmware per call and waits for its reply; the caller calls
        // uhfStartUpdate first and uhfStopUpdate after the last chunk.
        return protocol.parseUHFUpdatingData(ask(protocol.uhfUpdatingSendData(data)));
    }

    @Override
    public boolean uhfStopUpdate() {
        return protocol.parseUHFStopUpdateData(ask(protocol.UHFStopUpdateSendData()));
    }

    /* UhfBleReader's (FrameParser's): the link, finding a tag and the reader's own functions. */
    @Override
    public boolean init(Context context) {
        return false;
    }

    @Override
    public boolean free() {
        return false;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return null;
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
    }

    @Override
    public void startScanBTDevices(ScanBTCallback scanCallback) {
    }

    @Override
    public void stopScanBTDevices() {
    }

    @Override
    public void connect(String address) {
    }

    @Override
    public void connect(String address, ConnectionStatusCallback<Object> callback) {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Like the other members below, this returns a fixed value (-1, false or null) or does
     * nothing, without touching the link.
     */
    @Override
    public int getBattery() {
        return -1;
    }

    @Override
    public String scanBarcode() {
        return null;
    }

    @Override
    public byte[] scanBarcodeToBytes() {
        return null;
    }

    @Override
    public boolean openLed() {
        return false;
    }

    @Override
    public boolean closeLed() {
        return false;
    }

    @Override
    public boolean blinkOfLed(int onTime, int offTime, int times) {
        return false;
    }

    @Override
    public boolean setBeep(boolean enable) {
        return false;
    }

    @Override
    public boolean triggerBeep(int time) {
        return false;
    }

    @Override
    public String getBleHardwareVersion() {
        return null;
    }

    @Override
    public HashMap<String, String> getBluetoothVersion() {
        return null;
    }

    @Override
    public String getSTM32Version() {
        return null;
    }

    @Override
    public boolean setRemoteBluetoothName(String name) {
        return false;
    }

    @Override
    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
    }

    @Override
    public boolean sendData(byte[] buffer) {
        return false;
    }

    @Override
    public void setOnDataChangeListener(BluetoothReader.OnDataChangeListener onDataChangeListener) {
    }

    @Override
    public boolean startLocation(Context context, String epc, int bank, int ptr, IUHFLocationCallback callback) {
        return false;
    }

    @Override
    public boolean stopLocation() {
        return false;
    }
}
