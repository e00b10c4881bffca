/*
 * Drives a network-attached UHF RFID reader over one socket connection. Each command checks the
 * cached connection status through isPowerOn, builds a request frame with a protocol codec, sends
 * it with SocketManager.sendAndReceive and passes the reply bytes to the matching parse method.
 * The codec is either the NativeUrxProtocolParser singleton or
 * JavaUrxProtocolParser.getInstance8(). Failure comes back as false, null or -1. connectionStatus
 * is shared by every command: init and free set it, and update sets it when the socket manager
 * notifies this observer. Call init before any command, run continuous inventory with
 * startInventoryTag, readTagFromBuffer and stopInventory, and release the link with free.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxNetwork;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.socket.SocketManager;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * UHF链接型RFID
 */
public class UhfNetworkReader extends UhfBase implements IRFIDWithUHFUrxNetwork, Observer {
	private final static String TAG = StringUtility.TAG_PREFIX + "UHFNetwork";
	/**
	 * One socket shared by every command. It also reports connection changes to update, and it
	 * buffers the tags that readTagFromBuffer drains during continuous inventory.
	 */
	protected SocketManager socketManager;
	/**
	 * Read once in the constructor, so a later change to the LogUtility_qcom debug flag does not
	 * affect this instance.
	 */
	private boolean debug;
	private ConnectionStatusCallback statusCallback;
	private char[] charBuffer;
	/**
	 * Builds and parses most frames; antenna work time, destination IP, IO control, trigger and
	 * work-mode commands use JavaUrxProtocolParser.getInstance8() instead.
	 */
	protected NativeUrxProtocolParser commandCodec;
    /**
     * Holds the reader IP and port. init and setIPAndPort write them; init(Context), initWithIp
     * and the reconnect in uhfJump2BootSTM32 read them.
     */
    protected DeviceConfiguration_qcom deviceConfig;
	/**
	 * Gate for every command: only CONNECTED lets a request go out, so CONNECTING counts as not
	 * connected.
	 */
	private ConnectionStatus connectionStatus;

	/**
	 * Starts DISCONNECTED; no socket is opened until an init overload succeeds.
	 */
	public UhfNetworkReader() {
		connectionStatus = ConnectionStatus.DISCONNECTED;
		socketManager = new SocketManager();
		debug = LogUtility_qcom.isDebug();
		charBuffer = new char[512];
		commandCodec = NativeUrxProtocolParser.getInstance();
        deviceConfig = DeviceConfiguration_qcom.builderUrx();
	
	}

	/**
	 * Takes the port from deviceConfig, which holds the value last stored by setIPAndPort or init,
	 * or whatever DeviceConfiguration_qcom.builderUrx() set up.
	 */
	public synchronized boolean initWithIp(String ip) {
		return init(ip, deviceConfig.getPort());
	}

	/**
	 * Several int arguments are narrowed to 16-bit char before encoding, so values above 65535
	 * wrap; for example 65536 becomes 0. Returns false when disconnected or when the reply is null
	 * or empty, and otherwise returns the codec's verdict on the reply.
	 */
	public boolean blockWriteData(String s, int i, int j, int k, String s1, int l, int i1, int j1, String s2) {
		if (!isPowerOn())
			return false;
		byte block[] = commandCodec.blockWriteDataSendData(s, (char)i, j, k, s1, (char)l, i1, (char)j1, s2);
		byte[] recv = socketManager.sendAndReceive(block);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseBlockWriteData(recv);
	}

	/**
	 * Uses the same beep frame as enableBeep with the flag false; parseBeepData decides success
	 * for both.
	 */
	public boolean disableBeep() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getBeepSendData(false);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseBeepData(recv);
	}

	public boolean enableBeep() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getBeepSendData(true);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseBeepData(recv);
	}

	/**
	 * bank, startAddr and lockType are narrowed to char, so only their low 16 bits reach the
	 * frame.
	 */
	public boolean eraseData(String epc, int bank, int pwd, int lockMem, String s2, int startAddr, int len, int lockType) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.blockEraseDataSendData(epc, (char)bank, pwd, lockMem, s2, (char)startAddr, len, (char)lockType);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseBlockEraseDataData(recv);
	}

	/**
	 * Stops a running inventory first so the reader is not left streaming tags into a closed
	 * socket. The callback hears DISCONNECTED even if the link was already down. The observer
	 * registration is left in place, so later socket notifications still reach update.
	 */
	public synchronized boolean free() {
		if (isWorking())
			stopInventory();
		socketManager.disconnect();
		connectionStatus = ConnectionStatus.DISCONNECTED;
		if (statusCallback != null)
			statusCallback.getStatus(connectionStatus, null);
		return true;
	}

	/**
	 * Needs no connection. A null or empty list, or a negative mode, returns null before the mode
	 * is checked. Otherwise the mode must be exactly 16, 32, 48 or 64: 20 throws
	 * IllegalArgumentException, while -1 returns null.
	 */
	public String generateLockCode(ArrayList<Integer> arraylist, int i) {
		if (arraylist == null || arraylist.size() == 0 || i < 0)
			return null;
		if (i != 16 && i != 32 && i != 48 && i != 64)
			throw new IllegalArgumentException("lockMode error");
		else
			return NativeUrxProtocolParser.getInstance().generateLockCode(arraylist, i);
	}

	/**
	 * Decodes a 2-byte antenna bitmask into 16 entries, ANT1 to ANT16 in order. Byte 1 holds
	 * ANT1–ANT8 from bit 0 upward, and byte 0 holds ANT9–ANT16. For example {0x01, 0x05} enables
	 * ANT1, ANT3 and ANT9. A reply shorter than 2 bytes yields null.
	 */
	public List<AntennaState> getANT() {
		if (!isPowerOn())
			return null;

		byte cmd[] = commandCodec.getAntSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		byte datas[] = commandCodec.parseGetAntData(recv);
		if(datas != null && datas.length >= 2){
			List<AntennaState> states = new ArrayList<AntennaState>();
			states.add(new AntennaState(AntennaEnum.ANT1, (datas[1] & 1) == 1 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT2, (datas[1] & 2) == 2 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT3, (datas[1] & 4) == 4 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT4, (datas[1] & 8) == 8 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT5, (datas[1] & 16) == 16 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT6, (datas[1] & 32) == 32 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT7, (datas[1] & 64) == 64 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT8, (datas[1] & 128) == 128 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT9, (datas[0] & 1) == 1 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT10, (datas[0] & 2) == 2 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT11, (datas[0] & 4) == 4 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT12, (datas[0] & 8) == 8 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT13, (datas[0] & 16) == 16 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT14, (datas[0] & 32) == 32 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT15, (datas[0] & 64) == 64 ? true : false));
			states.add(new AntennaState(AntennaEnum.ANT16, (datas[0] & 128) == 128 ? true : false));
			return states;
		}

		return null;
	}

	public List<AntennaConnectState> getAntennaConnectState() {
		if (!isPowerOn())
			return null;
		// Both request and parse go through JavaUrxProtocolParser rather than commandCodec, the
		// same for each getInstance8 command in this class.
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getAntennaConnectStateSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}

		return JavaUrxProtocolParser.getInstance8().parseGetAntennaConnectStateReceiveData(recv);
	}

	/**
	 * Returns -1 when disconnected or when no reply arrives; otherwise returns the parser's number
	 * unchanged, logged when debug is on.
	 */
	public int getAntennaWorkTime(AntennaEnum antennaenum) {
		if (!isPowerOn())
			return -1;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getAntWorkTimeSendData((byte) antennaenum.getValue());
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return -1;
		}
		int result = JavaUrxProtocolParser.getInstance8().parseGetAntWorkTimeReceiveData(recv);
        if(debug){
            Log.d(TAG, "getAntWorkTime() result :" + result);
        }
		return result;
	}

	/**
	 * -1 signals a missing connection or reply; any other value comes straight from
	 * parseGetCWData.
	 */
	public synchronized int getCW() {
		if (!isPowerOn())
			return -1;

		byte cmd[] = commandCodec.getCWSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return -1;
		}

		return commandCodec.parseGetCWData(recv);
	}

	public ConnectionStatus getConnectStatus() {
		return connectionStatus;
	}


	public ReaderIPEntity getDestIP() {
		if (!isPowerOn())
			return null;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getReaderDestIpSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		return JavaUrxProtocolParser.getInstance8().parseGetReaderDestIpData(recv);
	}

	/**
	 * Queries with both arguments 0 and reads a mode byte from the reply. Only mode 2 carries
	 * user-area offset and length, taken from bytes 1 and 2. Those bytes are masked with 255 so
	 * 0xC8 reads as 200 rather than -56.
	 */
	public InventoryModeEntity getEPCAndTIDUserMode() {
		if (!isPowerOn())
			return null;
		byte[] cmd = commandCodec.getEPCTIDModeSendData((char) 0, (char) 0);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		byte datas[] = commandCodec.parseGetEPCTIDModeData(recv);
		if (datas == null) {
			return null;
		}
		InventoryModeEntity.Builder builder = new InventoryModeEntity.Builder();
		builder.setMode(datas[0]);

		if(datas[0] == 2){
			builder.setUserOffset(datas[1] & 255);
			builder.setUserLength(datas[2] & 255);
		}

		return builder.build();
	}

	/**
	 * The mode byte is sign-extended when widened to int, so 0xFF would come back as -1, the same
	 * value returned when disconnected.
	 */
	public synchronized int getFrequencyMode() {
		if (!isPowerOn())
			return -1;
		byte cmd[] = commandCodec.getFrequencyModeSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return -1;
		}
		byte frequencyMode = commandCodec.parseGetFrequencyModeData(recv);
		if(debug){
			Log.d(TAG, "getFrequencyMode() err :" + frequencyMode);
		}
		return (int) frequencyMode;
	}

	/**
	 * Expects at least 14 bytes from parseGetGen2Data: indexes 0–2 select target, action and
	 * truncate; 3–6 Q, start, min and max Q; 7–12 the query DR, M, TRext, Sel, Session and Target
	 * fields; 13 link frequency. A shorter array throws ArrayIndexOutOfBoundsException at the
	 * first missing index.
	 */
	public Gen2Entity getGen2() {
		if(debug){
			Log.d(TAG, "GetGen2()=========");
		}
		if (!isPowerOn())
			return null;
		byte cmd[] = commandCodec.getGen2SendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		byte datas[] = commandCodec.parseGetGen2Data(recv);
		if (datas == null)
			return null;

		if(debug){
			StringBuilder builder = new StringBuilder();
			builder.append("target data[0]=");
			builder.append(String.valueOf(datas[0]));
			builder.append(",action data[1]=");
			builder.append(String.valueOf(datas[1]));
			builder.append(",t data[2]=");
			builder.append(String.valueOf(datas[2]));
			builder.append(",q data[3]=");
			builder.append(String.valueOf(datas[3]));
			builder.append(",startQ data[4]=");
			builder.append(String.valueOf(datas[4]));
			builder.append(",minQ data[5]=");
			builder.append(String.valueOf(datas[5]));
			builder.append(",maxQ data[6]=");
			builder.append(String.valueOf(datas[6]));
			builder.append(",dr data[7]=");
			builder.append(String.valueOf(datas[7]));
			builder.append(",coding data[8]=");
			builder.append(String.valueOf(datas[8]));
			builder.append(", p data[9]=");
			builder.append(String.valueOf(datas[9]));
			builder.append(",Sel data[10]=");
			builder.append(String.valueOf(datas[10]));
			builder.append(",Session data[11]=");
			builder.append(String.valueOf(datas[11]));
			builder.append(",g data[12]=");
			builder.append(String.valueOf(datas[12]));
			builder.append(",linkFrequency data[13]=");
			builder.append(String.valueOf(datas[13]));
			if(debug){
				Log.d(TAG, builder.toString());
			}
		}
		// Converts the bytes one for one into chars so each Gen2Entity setter receives the value
		// at the index listed above.
		char datas_char[] = StringUtility.bytesTochars(datas, datas.length);
		Gen2Entity gen2Entity = new Gen2Entity();
        gen2Entity.setSelectTarget(datas_char[0]);
        gen2Entity.setSelectAction(datas_char[1]);
        gen2Entity.setSelectTruncate(datas_char[2]);
        gen2Entity.setQ(datas_char[3]);
        gen2Entity.setStartQ(datas_char[4]);
        gen2Entity.setMinQ(datas_char[5]);
        gen2Entity.setMaxQ(datas_char[6]);
        gen2Entity.setQueryDR(datas_char[7]);
        gen2Entity.setQueryM(datas_char[8]);
        gen2Entity.setQueryTRext(datas_char[9]);
        gen2Entity.setQuerySel(datas_char[10]);
        gen2Entity.setQuerySession(datas_char[11]);
        gen2Entity.setQueryTarget(datas_char[12]);
        gen2Entity.setLinkFrequency(datas_char[13]);
		return gen2Entity;
	}

	/**
	 * Only a null reply is rejected here; an empty reply still goes to the parser, unlike the
	 * commandCodec-based getters.
	 */
	public byte[] getInputStatus() {
		if (!isPowerOn())
			return null;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getIOControlSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return null;
		}

		byte[] datas = JavaUrxProtocolParser.getInstance8().parseGetIOControlReceiveData(recv);
		return datas;
	}

	/**
	 * Returns the parser's value as the power reading; -1 is also the value for disconnected or no
	 * reply.
	 */
	public synchronized int getPower() {
		if (!isPowerOn())
			return -1;
		byte cmd[] = commandCodec.getPowerSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv==null || recv.length==0){
			return -1;
		}
		int err = commandCodec.parseGetPowerData(recv);
		if(debug){
			Log.d(TAG, "getPower() err :" + err);
		}
		return err;
	}

	public synchronized int getProtocol() {
		if (!isPowerOn())
			return -1;
		byte cmd[] = commandCodec.getProtocolSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null || recv.length==0){
			return -1;
		}

		return commandCodec.parseGetProtocolData(recv);
	}

	public synchronized int[] getPwm() {
		if (!isPowerOn())
			return null;
		return null;
	}

	public synchronized int[] getQTPara() {
		if (!isPowerOn())
			return null;
		return null;
	}

	/**
	 * Same round trip as the other getters: -1 for no connection or empty reply, else
	 * parseGetRFLinkData's value.
	 */
	public synchronized int getRFLink() {
		if (!isPowerOn())
			return -1;
		byte cmd[] = commandCodec.getRFLinkSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return -1;
		}
		return commandCodec.parseGetRFLinkData(recv);
	}

	/**
	 * Reports the STM32 version string through its own request frame, separate from getVersion.
	 */
	public String getSTM32Version() {
		if (!isPowerOn())
			return null;
		byte cmd[] = commandCodec.getSTM32VersionSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv==null || recv.length==0){
			return null;
		}
		String str = commandCodec.parseSTM32VersionData(recv);
		if(debug){
			Log.d(TAG, "getVersion() vesionString:" + str);
		}
		return str;
	}

	public synchronized int getTemperature() {
		if (!isPowerOn())
			return -1;
		byte cmd[] = commandCodec.getTemperatureSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return -1;
		}

		return commandCodec.parseTemperatureData(recv);
	}

	/**
	 * A null reply returns null, but an empty one is handed to the parser.
	 */
	public int[] getTriggerWorkModePara() {
		if (!isPowerOn())
			return null;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getTriggerWorkModeParaSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv==null){
			return null;
		}
		return JavaUrxProtocolParser.getInstance8().parseGetTriggerWorkModeParaReceiveData(recv);
	}

	public ReaderIPEntity getUhfReaderIP() {
		if (!isPowerOn())
			return null;

		byte[] cmd = commandCodec.getReaderIpSendData();
		byte[] b = socketManager.sendAndReceive(cmd);
		if((b == null) || (b.length==0)){
			return null;
		}
		ReaderIPEntity formReaderB = commandCodec.parseGetReaderIpData(b);
		return formReaderB;
	}

	/**
	 * checkConnect sends the same version request during init.
	 */
	public synchronized String getVersion() {
		if (!isPowerOn())
			return null;
		byte[] cmd = commandCodec.getVersionSendData();
		byte[] b = socketManager.sendAndReceive(cmd);
		if((b == null) || (b.length==0)){
			return null;
		}
		String str = commandCodec.parseVersionData(b);
		if(this.debug){
			Log.d(TAG, "getVersion() vesionString:" + str);
		}
		return str;
	}

	/**
	 * -1 for no connection or a null reply; an empty reply is passed to the parser.
	 */
	public int getWorkMode(){
		if (!isPowerOn())
			return -1;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().getWorkModeSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return -1;
		}

		return JavaUrxProtocolParser.getInstance8().parseGetWorkModeReceiveData(recv);
	}

	/**
	 * Connects to the IP and port held in deviceConfig and verifies the link with a version query.
	 */
	public boolean init(Context context) {
		return init(deviceConfig.getIP(), deviceConfig.getPort());
	}

	/**
	 * A single request/reply round that returns at most one tag, unlike the streamed continuous
	 * inventory.
	 */
	public synchronized UHFTAGInfo inventorySingleTag() {
		if (!isPowerOn())
			return null;
		byte []cmd = commandCodec.getInventorySingleTagSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		return commandCodec.parseUhfTag(recv);
	}

	/**
	 * Only a parsed status of 1 means enabled; every other value, including a parser error code,
	 * reads as false.
	 */
	public boolean isEnableBeep() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getReaderBeepStatusSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		int ret = commandCodec.parseGetReaderBeepStatusData(recv);
		return ret == 1;
	}

	/**
	 * Looks only at the cached status and sends nothing, so a dropped link is seen only once
	 * update or free has changed connectionStatus.
	 */
	protected boolean isPowerOn() {
		boolean flag;
		if (connectionStatus == ConnectionStatus.CONNECTED)
			flag = true;
		else
			flag = false;
		return flag;
	}

	/**
	 * True only while connected and the socket manager reports its inventory loop as running.
	 */
	public boolean isWorking() {
		if (!isPowerOn())
			return false;
		return socketManager.isRunning();
	}

	/**
	 * Delegates with bank, address and password all 0 and the fixed string "00".
	 */
	public synchronized boolean killTag(String epcCode) {
		return killTag(epcCode, 0, 0, 0, "00");
	}

	/**
	 * Forwards to the six-argument lockMem with fixed values 1, 0, 0 and an empty string. Returns
	 * true only on success, logging the failure when debug is on.
	 */
	public synchronized boolean lockMem(String epc, String lockCode) {
		boolean result = false;
		StringUtility.hexString2Chars(epc);
		StringUtility.hexString2Chars(lockCode);
		result = lockMem(epc, 1, 0, 0, "", lockCode);
		if(true == result){
			return true;
		}
		if(debug){
			Log.d(TAG, "lockMem() err :" + result);
		}
		return false;
	}

	/**
	 * Rejects an empty or non-hex EPC before anything is sent. The three caller values fill the
	 * last three positions of the eight-argument overload, after the fixed 1, 0, 0 and "00".
	 */
	public String readData(String epc, int startAddr, int wordCnt, int timeOut) {
		if (StringUtility.isEmpty(epc) || !StringUtility.isHexNumberRex(epc))
			return null;
		return readData(epc, 1, 0, 0, "00", startAddr, wordCnt, timeOut);
	}

	/**
	 * Needs no connection check: it only takes the next tag queued by the socket manager during
	 * continuous inventory, so what it returns when the queue is empty depends on pollTag.
	 */
	public synchronized UHFTAGInfo readTagFromBuffer() {
		return socketManager.pollTag();
	}

	/**
	 * Inverse of getANT. A null list or one with more than 16 entries returns false without
	 * sending. Disabled or unlisted antennas stay clear, and duplicate entries OR in the same bit
	 * harmlessly. For example, enabling ANT2 and ANT10 gives {0x02, 0x02}.
	 */
	public boolean setANT(List<AntennaState> states) {
		if (!isPowerOn())
			return false;
		if (states != null && states.size() <= 16) {
			// Index 1 collects ANT1–ANT8 and index 0 ANT9–ANT16, the same layout getANT reads
			// back.
			byte datas[] = new byte[2];
			for (int i = 0; i < states.size(); i++) {
				if (states.get(i).isEnable()) {
					if (states.get(i).getAntennaName() == AntennaEnum.ANT1)
						datas[1] |= 1;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT2)
						datas[1] |= 2;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT3)
						datas[1] |= 4;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT4)
						datas[1] |= 8;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT5)
						datas[1] |= 16;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT6)
						datas[1] |= 32;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT7)
						datas[1] |= 64;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT8)
						datas[1] |= 128;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT9)
						datas[0] |= 1;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT10)
						datas[0] |= 2;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT11)
						datas[0] |= 4;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT12)
						datas[0] |= 8;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT13)
						datas[0] |= 16;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT14)
						datas[0] |= 32;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT15)
						datas[0] |= 64;
					else if (states.get(i).getAntennaName() == AntennaEnum.ANT16)
						datas[0] |= 128;
				}
			}

			// The first argument is the fixed char 1, passed together with the mask to
			// setAntSendData.
			byte cmd[] = commandCodec.setAntSendData((char) 1, datas);
			byte[] recv = socketManager.sendAndReceive(cmd);
			if((recv == null) || (recv.length==0)){
				return false;
			}

			return commandCodec.parseSetAntData(recv);
		} else {
			return false;
		}
	}

	/**
	 * The connection check runs first, so an out-of-range time only throws when connected.
	 * Otherwise millis must lie in 10..65535: 5 or 70000 throws IllegalArgumentException, and 10
	 * is accepted.
	 */
	public boolean setAntennaWorkTime(AntennaEnum antennaenum, int millis) {
		if (!isPowerOn())
			return false;
		if (millis < 10 || millis > 65535) {
			throw new IllegalArgumentException("WorkTime error !");
		} else {
			byte cmd[] = JavaUrxProtocolParser.getInstance8().setAntWorkTimeSendData((byte) antennaenum.getValue(), millis);
			byte[] recv = socketManager.sendAndReceive(cmd);
			if((recv == null) || (recv.length==0)){
				return false;
			}
			boolean err = JavaUrxProtocolParser.getInstance8().parseSetAntWorkTimeReceiveData(recv);
			if(debug){
				Log.d(TAG, "setAntWorkTime() err :" + err);
			}
			return err;
		}
	}

	/**
	 * The value is narrowed to char before encoding.
	 */
	public boolean setCW(int i) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setCWSendData((char) i);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseSetCWData(recv);
	}

	/**
	 * Holds a single listener, and a later call replaces it. Passing null stops status
	 * notifications from init, free and update.
	 */
	public void setConnectionStatusCallback(ConnectionStatusCallback<Object> connectionstatuscallback) {
		statusCallback = connectionstatuscallback;
	}

	/**
	 * A null entity returns false without sending; only a null reply, not an empty one, is
	 * rejected before parsing.
	 */
	public boolean setDestIP(ReaderIPEntity reader) {
		if (!isPowerOn() || reader == null)
			return false;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().setReaderDestIpSendData(reader);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return false;
		}

		return JavaUrxProtocolParser.getInstance8().parseSetReaderDestIpData(recv);
	}

	public synchronized boolean setEPCAndTIDMode() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setEPCAndTIDModeSendData();
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}
		return commandCodec.parseSetEPCAndTIDModeData(rece);
	}

	/**
	 * pos and len go to the codec unchanged; no range check happens here.
	 */
	public synchronized boolean setEPCAndTIDUserMode(int pos, int len) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setEPCAndTIDUserModeSendData(pos, len);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseSetEPCAndTIDUserModeData(recv);
	}

	public synchronized boolean setEPCMode() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setEPCModeSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseSetEPCModeData(recv);
	}

	/**
	 * Encodes the flag as 1 for on and 0 for off.
	 */
	public synchronized boolean setFastID(boolean flag) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setFastIdSendData(flag ? 1 : 0);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseFastIdData(recv);
	}

	/**
	 * The first argument is narrowed to char; the others pass through unchanged.
	 */
	public boolean setFilter(int i, int j, int k, String s) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setFilterSendData((char)i, j, k, s);
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}

		return commandCodec.parseSetFilterData(rece);
	}

	/**
	 * Scales by 1000 and truncates toward zero before sending, so 915.25 is sent as 915250. Any
	 * fraction left after the multiplication is dropped rather than rounded.
	 */
	public synchronized boolean setFreHop(float freHop) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setJumpFrequencySendData((int)(1000F*freHop));
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}
		return commandCodec.parseSetJumpFrequencyData(rece);
	}

	/**
	 * Byte overload; it shares the send and parse flow with the int overload near the end of the
	 * class but calls a different setFrequencyModeSendData overload.
	 */
	public synchronized boolean setFrequencyMode(byte byte0) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setFrequencyModeSendData(byte0);
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}
		boolean flag = commandCodec.parseSetFrequencyModeData(rece);
		if(debug){
			Log.d(TAG, "setFrequencyMode() err :" + flag);
		}
		return flag;
	}

	/**
	 * Reads every field before the connection check, so a null entity throws NullPointerException
	 * even when disconnected. Each field is narrowed to char and sent in the same order getGen2
	 * decodes.
	 */
	public boolean setGen2(Gen2Entity gen2Entity) {
        int selectTarget = gen2Entity.getSelectTarget();
        int selectAction = gen2Entity.getSelectAction();
        int selectTruncate = gen2Entity.getSelectTruncate();
        int q = gen2Entity.getQ();
        int startQ = gen2Entity.getStartQ();
        int minQ = gen2Entity.getMinQ();
        int maxQ = gen2Entity.getMaxQ();
        int queryDR = gen2Entity.getQueryDR();
        int queryM = gen2Entity.getQueryM();
        int queryTRext = gen2Entity.getQueryTRext();
        int querySel = gen2Entity.getQuerySel();
        int querySession = gen2Entity.getQuerySession();
        int queryTarget = gen2Entity.getQueryTarget();
        int linkFrequency = gen2Entity.getLinkFrequency();

        if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setGen2SendData((char) selectTarget, (char) selectAction, (char) selectTruncate,
                (char) q, (char) startQ, (char) minQ, (char) maxQ, (char) queryDR, (char) queryM,
                (char) queryTRext, (char) querySel, (char) querySession, (char) queryTarget, (char) linkFrequency);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseSetGen2Data(recv);
	}

	/**
	 * Only stores the address. The open socket is not touched; the values take effect at the next
	 * init(Context), initWithIp or uhfJump2BootSTM32 reconnect.
	 */
	public synchronized void setIPAndPort(String ip, int port) {
		deviceConfig.setPort(port);
		deviceConfig.setIP(ip);
	}

	/**
	 * The argument is passed straight to setPowerSendData; any range limit is left to the codec
	 * and the reader.
	 */
	public synchronized boolean setPower(int err) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setPowerSendData(err);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		boolean flag = commandCodec.parseSetPowerData(recv);
		if(debug){
			Log.d(TAG, "setPower() err :" + flag);
		}
		return flag;
	}

	public synchronized boolean setProtocol(int err) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setProtocolSendData(err);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseSetProtocolData(recv);
	}

	public synchronized boolean setPwm(int i, int j) {
		if (!isPowerOn())
			return false;
		return false;
	}

	public synchronized boolean setQTPara(boolean flag) {
		if (!isPowerOn())
			return false;
		return false;
	}

	public synchronized boolean setRFLink(int i) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setRFLinkSendData(i);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseSetRFLinkData(recv);
	}

	/**
	 * Sends an IO-control frame with fixed values 1 and 1 followed by the caller's byte. Only a
	 * null reply is rejected before parsing.
	 */
	public boolean setRelayStatus(byte byte0) {
		if (!isPowerOn())
			return false;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().setIOControlSendData((byte) 1, (byte) 1, byte0);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return false;
		}
		return JavaUrxProtocolParser.getInstance8().parseSetIOControlReceiveData(recv);
	}

	public synchronized boolean setTagFocus(boolean flag) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setTagfocusSendData(flag ? (char) 1 : (char) 0);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseSetTagfocusData(recv);
	}

	public boolean setTriggerWorkModePara(int i, int j, int k, int l) {
		if (!isPowerOn())
			return false;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().setTriggerWorkModeParaSendData(i, j, k, l);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return false;
		}

		return JavaUrxProtocolParser.getInstance8().parseSetTriggerWorkModeParaReceiveData(recv);
	}

	/**
	 * A null entity returns false without sending. As with setDestIP, an empty reply still reaches
	 * the parser.
	 */
	public boolean setUhfReaderIP(ReaderIPEntity reader) {
		if (!isPowerOn() || reader == null)
			return false;

		byte[] cmd = commandCodec.setReaderIpSendData(reader);
		byte[] b = socketManager.sendAndReceive(cmd);
		if(b == null){
			return false;
		}

		boolean valid = commandCodec.parseSetReaderIpData(b);
		return valid;
	}

	public boolean setWorkMode(int i){
		if (!isPowerOn())
			return false;
		byte cmd[] = JavaUrxProtocolParser.getInstance8().setWorkModeSendData(i);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if(recv == null){
			return false;
		}
		return JavaUrxProtocolParser.getInstance8().parseSetWorkModeReceiveData(recv);
	}

	/**
	 * Returns false when disconnected or when the reply is empty; otherwise returns
	 * parseSetSoftResetData's result, with begin and end logged when debug is on.
	 */
	public boolean softwareReset() {
		boolean flag;
		if (!isPowerOn())
			return false;
        if (debug) {
            Log.d(TAG, "resetUHFSoft begin");
        }
		byte cmd[] = commandCodec.getSetSoftResetSendData();
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}
		flag = commandCodec.parseSetSoftResetData(rece);
        if (debug) {
            Log.d(TAG, "resetUHFSoft emd");
        }
		return flag;
	}

	/**
	 * Delegates with fixed values 0, 0 and 6 to the private overload that issues the start frame.
	 */
	public synchronized boolean startInventoryTag() {
		return startInventoryTag(0, 0, 6);
	}

	/**
	 * Has no connection check, so init can call it while the status is still CONNECTING. writeRaw
	 * sends without waiting for a reply, then the socket manager leaves inventory mode. Always
	 * returns true.
	 */
	public synchronized boolean stopInventory() {
		byte[] cmd = commandCodec.getStopInventorySendData();
		socketManager.writeRaw(cmd);
		socketManager.pauseInventory();
		return true;
	}

	public boolean uhfBlockPermalock(String s, int i, int j, int k, String s1,
                                     int l, int i1, int j1, int k1, byte abyte0[]) {
		if (!isPowerOn())
			return false;
		return false;
	}

	/**
	 * Sends boot selector 1; uhfJump2BootSTM32 sends 0 and uhfJump2Boot(int) lets the caller
	 * choose.
	 */
	public synchronized boolean uhfJump2Boot() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.uhfJump2BootSendData((char)1);
		byte[] rece = socketManager.sendAndReceive(cmd);
		if((rece == null) || (rece.length==0)){
			return false;
		}

		return commandCodec.parseUHFJump2BootData(rece);
	}

	/**
	 * On success the reader drops the link, so the socket is closed, the method waits 1 second and
	 * reconnects to the stored IP and port. It returns the reconnect result and does not itself
	 * change connectionStatus.
	 */
	public boolean uhfJump2BootSTM32() {
		if (!isPowerOn())
			return false;
		byte[] cmd = commandCodec.uhfJump2BootSendData((char)0);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		boolean result = commandCodec.parseUHFJump2BootData(recv);
		if(result){
			socketManager.disconnect();
            if (debug) {
                Log.d(TAG, "uhfJump2BootSTM32 result  socketManage.close()");
            }
			SystemClock.sleep(1000);
			result = socketManager.connect(deviceConfig.getIP(), deviceConfig.getPort());
            if (debug) {
                Log.d(TAG, "uhfJump2BootSTM32 result connect=" + result);
            }
		}
		return result;
	}

	public synchronized boolean uhfStartUpdate() {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.uhfStartUpdateSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseUHFStartUpdateData(recv);
	}

	public synchronized boolean uhfStopUpdate() {
		if (!isPowerOn())
			return false;

		byte cmd[] = commandCodec.UHFStopUpdateSendData();
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseUHFStopUpdateData(recv);
	}

	/**
	 * Called by the socket manager as Observable. obj must be a ConnectionStatus or the cast
	 * throws ClassCastException. Every status except CONNECTED, including CONNECTING, is stored as
	 * DISCONNECTED, yet the callback receives the original status.
	 */
	public void update(Observable observable, Object obj) {
        if (debug) {
            Log.d(TAG, "RFIDWithUHFNetworkMT update status=" + obj.toString());
        }
		ConnectionStatus status = (ConnectionStatus) obj;
		if (status == ConnectionStatus.CONNECTED)
			connectionStatus = ConnectionStatus.CONNECTED;
		else
			connectionStatus = ConnectionStatus.DISCONNECTED;
		if (statusCallback != null)
			statusCallback.getStatus(status, null);
	}

	/**
	 * Returns false for an empty password or data string. Otherwise it forwards with fixed values
	 * 1, 32, 0 and "00", followed by the caller's three ints and the data.
	 */
	public boolean writeData(String pwd, int i, int j, int k, String s2) {
		if (StringUtility.isEmpty(pwd) || StringUtility.isEmpty(s2))
			return false;
		return writeData(pwd, 1, 32, 0, "00", i, j, k, s2);
	}

	/**
	 * Proves the link by asking for the version during init. It bypasses isPowerOn because the
	 * status is still CONNECTING then. A null or empty version string counts as failure.
	 */
	private boolean checkConnect(){
		byte[] version = commandCodec.getVersionSendData();
		byte[] rece = socketManager.sendAndReceive(version);
		if((rece == null) || (rece.length ==0)){
			return false;
		}
		String v = this.commandCodec.parseVersionData(rece);
        if (debug) {
            Log.d(TAG, "isCheackConnect v=" + v);
        }
		return v == null || v.length() == 0 ? false : true;		
	}

	/**
	 * sendCommand does not wait for a reply, so parseStartInventoryTagData is given null. Only
	 * when it reports success does the socket manager switch into inventory mode and start
	 * buffering tags.
	 */
	private synchronized boolean startInventoryTag(int i, int addr, int len) {
		if (!isPowerOn())
			return false;
		byte[] cmd = commandCodec.getStartInventoryTagSendData();
		boolean isSuc = socketManager.sendCommand(cmd);
		if(!isSuc){
			return false;
		}

		boolean err = commandCodec.parseStartInventoryTagData(null);
        if (debug) {
            Log.d(TAG, "startInventory() err :" + err);
        }
		if(err){
			socketManager.startInventory();
		}
		return err;
	}

	/**
	 * Connects and then verifies the link with a version query.
	 */
	public synchronized boolean init(String ip, int port) {
		return init(ip, port, true);
	}

	/**
	 * Returns false when disconnected or on an empty reply; all five arguments go to
	 * getKillSendData unchanged.
	 */
	public boolean killTag(String epc, int bank, int addr, int pwd, String s2) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getKillSendData(epc, bank, addr, pwd, s2);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseKillData(recv);
	}

	/**
	 * Copies data into a zero-filled 64-byte block: a 10-byte chunk is padded with 54 zeros, and a
	 * 100-byte chunk keeps only its first 64 bytes. Null data throws NullPointerException before
	 * the connection check.
	 */
	public synchronized boolean uhfUpdating(byte[] data) {
		byte temp[] = new byte[64];
        if (data.length < 64) {
			for (int i = 0; i < data.length; i++) {
				temp[i] = data[i];
			}
        } else {
            for (int i = 0; i < 64; i++) {
                temp[i] = data[i];
            }
        }
		if (!isPowerOn())
			return false;
		byte[] cmd = commandCodec.uhfUpdatingSendData(temp);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}

		return commandCodec.parseUHFUpdatingData(recv);
	}

	/**
	 * Returns true at once if already connected, without checking the arguments or touching the
	 * socket. An empty IP or a port below 1 throws IllegalArgumentException. The observer is
	 * removed while connecting so socket notifications cannot overwrite the status mid-attempt,
	 * and it is re-added on both success and failure. The callback sees CONNECTING, then CONNECTED
	 * or DISCONNECTED.
	 */
	public boolean init(String ip, int port, boolean checkConnect) {
		int i;
		if (connectionStatus == ConnectionStatus.CONNECTED) {
			Log.d(TAG, "already connected!");
			return true;
		}
		if (ip == null || ip.isEmpty() || port < 1)
			throw new IllegalArgumentException();
		socketManager.removeObserver(this);
		deviceConfig.setPort(port);
		deviceConfig.setIP(ip);
		connectionStatus = ConnectionStatus.CONNECTING;
		if (statusCallback != null)
			statusCallback.getStatus(connectionStatus, null);
		boolean result = false;
		// Up to two connect attempts; a success breaks out of the loop, so the disconnect below
		// runs only after a failed connect or a failed check.
		for(i=1; i<=2; i++){
			result = socketManager.connect(ip, port);
            if (debug) {
                Log.d(TAG, "init host="+ip+", port="+port + ">>result="+result);
            }
            if (result) {
				// Waits 100 ms after connecting, then stops any inventory the reader may still be
				// streaming so the version reply is not mixed with tag frames.
				SystemClock.sleep(100);
				stopInventory();
				if(!checkConnect){
					result = true;
					break;
				}
				if(checkConnect()){
					result = true;
					break;
				}
			}
			socketManager.disconnect();
			result = false;
		}
		if(!result){
			connectionStatus = ConnectionStatus.DISCONNECTED;
			if (statusCallback != null)
				statusCallback.getStatus(connectionStatus, null);
			socketManager.addObserver(this);
			return false;
		}else{
			connectionStatus = ConnectionStatus.CONNECTED;
			if (statusCallback != null)
				statusCallback.getStatus(connectionStatus, null);
			socketManager.addObserver(this);
			return true;
		}
	}

	/**
	 * Forwards with fixed values 1, 0, 0 and "00"; the caller's three ints fill the last three
	 * positions of the eight-argument eraseData.
	 */
	public boolean eraseData(String s, int i, int j, int k) {
		return eraseData(s, 1, 0, 0, "00", i, j, k);
	}

	/**
	 * Every argument goes to getLockSendData unchanged; the result is logged when debug is on.
	 */
	public boolean lockMem(String epc, int accessPwdStartAddress, int accessPwdLen, int epcPcStartAddress, String s2, String accessPwdDoubleHexString) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getLockSendData(epc, accessPwdStartAddress, accessPwdLen, epcPcStartAddress, s2, accessPwdDoubleHexString);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		boolean err = commandCodec.parseLockData(recv);
        if (debug) {
            Log.d(TAG, "lockMem() err :" + err);
        }
		return err;
	}

	/**
	 * Returns null when disconnected or on an empty reply; otherwise returns parseReadData's
	 * string.
	 */
	public String readData(String epc, int bank, int startAddress, int length, String accessPwdHexString, int epcPcStartAddress, int epcPcLen, int accessPwdStartAddress) {
		if (!isPowerOn())
			return null;
		byte cmd_read[] = commandCodec.getReadSendData(epc, bank, startAddress, length, accessPwdHexString, epcPcStartAddress, epcPcLen, accessPwdStartAddress);
		byte[] recv = socketManager.sendAndReceive(cmd_read);
		if((recv == null) || (recv.length==0)){
			return null;
		}
		return commandCodec.parseReadData(recv);
	}

	public boolean uhfJump2Boot(int i) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.uhfJump2BootSendData((char)i);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseUHFJump2BootData(recv);
	}

	/**
	 * Returns false when disconnected or on an empty reply; all nine arguments go to
	 * getWriteSendData unchanged.
	 */
	public boolean writeData(String epc, int bank, int startAddress, int length, String sAddrPwd, int epcPcStartAddress, int epcPcLen, int accessPwdStartAddress, String accessPwdHexString){
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.getWriteSendData(epc, bank, startAddress, length, sAddrPwd, epcPcStartAddress, epcPcLen, accessPwdStartAddress, accessPwdHexString);
		byte[] recv = socketManager.sendAndReceive(cmd);
		if((recv == null) || (recv.length==0)){
			return false;
		}
		return commandCodec.parseWriteData(recv);
	}

	/**
	 * Int overload of setFrequencyMode; it differs from the byte version only in the
	 * setFrequencyModeSendData overload it calls.
	 */
	public synchronized boolean setFrequencyMode(int frequencyMode) {
		if (!isPowerOn())
			return false;
		byte cmd[] = commandCodec.setFrequencyModeSendData(frequencyMode);
        byte[] rece = socketManager.sendAndReceive(cmd);
        if ((rece == null) || (rece.length == 0))
            return false;
		boolean flag = commandCodec.parseSetFrequencyModeData(rece);
		if(debug){
			Log.d(TAG, "setFrequencyMode() err :" + flag);
		}
		return flag;

	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {}

	@Override
	public int getErrCode() {
		return 0;//no support
	}

	public boolean writeDataToEpc(String pwd, int filterBank, int filterPtr, int filterCnt, String filterData, String data){
		return false;//no support
	}

	public boolean writeDataToEpc(String epc, String data){
		return false;//no support
	}
}
