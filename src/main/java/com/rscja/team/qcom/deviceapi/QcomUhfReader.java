/*
 * A single shared UHF RFID reader object. Tag and radio operations such as inventory, memory read,
 * write, lock and kill, power, frequency, Gen2 settings and firmware update are passed to a
 * UhfReaderQcom delegate built in the constructor. Beep, network address, work mode, antenna,
 * trigger and relay settings instead call the DeviceAPI singleton through getDeviceApi. The native
 * calls signal success with 0. The class turns that into true or false, into null from getters
 * that build objects, or into -1 for antenna work time. Addresses move between dotted strings and
 * four-byte arrays, and antennas between AntennaState lists and a two-byte bit mask.
 */
package com.rscja.team.qcom.deviceapi;

import android.content.Context;
import android.text.TextUtils;

import com.rscja.deviceapi.UhfBase;
import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.InventoryModeEntity;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFUrxUart;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class QcomUhfReader extends UhfBase implements IRFIDWithUHFUrxUart{
    protected DeviceConfiguration_qcom deviceConfiguration;
    /**
     * Every direct hardware call in this class goes through this protected method. A subclass can
     * therefore override it to send those calls to a different DeviceAPI object.
     */
    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }
    private static final String TAG = StringUtility.b + "UHF";
    private static QcomUhfReader instance = null;
    /**
     * If UhfReaderQcom throws ConfigurationException, the trace is printed and the exception is
     * not rethrown. In that case uhfDelegate keeps its null initial value.
     */
    protected QcomUhfReader() {
        try {
            uhfDelegate = new UhfReaderQcom();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the one shared instance lazily on the first call. The method is synchronized on the
     * class, so concurrent first calls cannot create two readers. Later calls return the same
     * object.
     */
    public static synchronized QcomUhfReader getInstance(){
        if (instance == null) {
            synchronized (QcomUhfReader.class) {
                if (instance == null) {
                    instance = new QcomUhfReader();

                }
            }
        }
        return instance;
    }
    @Override
    public ConnectionStatus getConnectStatus() {
        return uhfDelegate.getConnectStatus();
    }

    @Override
    public void setConnectionStatusCallback(ConnectionStatusCallback<Object> callback) {
        uhfDelegate.setConnectionStatusCallback(callback);
    }

    @Override
    public synchronized boolean init(Context context) {
        if (uhfDelegate.getConnectStatus() == ConnectionStatus.CONNECTED)
            return true;
        return uhfDelegate.init(context);
    }

    @Override
    public synchronized void setUart(String uart) {
        uhfDelegate.setUart(uart);
    }

    @Override
    public boolean free() {
        return uhfDelegate.free();
    }

    @Override
    public boolean startInventoryTag() {
        return uhfDelegate.startInventoryTag();
    }

    @Override
    public UHFTAGInfo inventorySingleTag() {
        return uhfDelegate.inventorySingleTag();
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return uhfDelegate.readTagFromBuffer();
    }

    @Override
    public boolean stopInventory() {
        return uhfDelegate.stopInventory();
    }

    @Override
    public boolean setEPCAndTIDMode() {
        return uhfDelegate.setEPCAndTIDMode();
    }

    @Override
    public boolean setEPCAndTIDUserMode(int ptr, int len) {
        return uhfDelegate.setEPCAndTIDUserMode(ptr, len);
    }

    @Override
    public boolean setEPCMode() {
        return uhfDelegate.setEPCMode();
    }

    @Override
    public boolean setFastID(boolean state) {
        return uhfDelegate.setFastID(state);
    }

    @Override
    public InventoryModeEntity getEPCAndTIDUserMode() {
        return uhfDelegate.getEPCAndTIDUserMode();
    }

    @Override
    public boolean killTag(String accessPassword) {
        return uhfDelegate.killTag(accessPassword);
    }

    @Override
    public boolean lockMem(String accessPassword, String lockCode) {
        return uhfDelegate.lockMem(accessPassword, lockCode);
    }

    @Override
    public boolean writeData(String accessPassword, int memBank, int startAddr, int len, String data) {
        return uhfDelegate.writeData(accessPassword, memBank, startAddr, len, data);
    }

    @Override
    public String readData(String accessPassword, int memBank, int startAddr, int len) {
        return uhfDelegate.readData(accessPassword, memBank, startAddr, len);
    }

    @Override
    public boolean isWorking() {
        return uhfDelegate.isWorking();
    }

    @Override
    public int getPower() {
        return uhfDelegate.getPower();
    }

    @Override
    public boolean setPower(int value) {
        return uhfDelegate.setPower(value);
    }

    @Override
    public int getProtocol() {
        return uhfDelegate.getProtocol();
    }

    @Override
    public boolean setProtocol(int value) {
        return uhfDelegate.setProtocol(value);
    }

    @Override
    public boolean setFilter(int bank, int ptr, int ptr_cnt, String value) {
        return uhfDelegate.setFilter(bank, ptr, ptr_cnt, value);
    }

    @Override
    public Gen2Entity getGen2() {
        return uhfDelegate.getGen2();
    }

    @Override
    public boolean setGen2(Gen2Entity uhfGen2) {
        return uhfDelegate.setGen2(uhfGen2);
    }

    @Override
    public int getCW() {
        return uhfDelegate.getCW();
    }

    @Override
    public boolean setCW(int value) {
        return uhfDelegate.setCW(value);
    }

    @Override
    public int getRFLink() {
        return uhfDelegate.getRFLink();
    }

    @Override
    public boolean setRFLink(int value) {
        return uhfDelegate.setRFLink(value);
    }

    @Override
    public int getFrequencyMode() {
        return uhfDelegate.getFrequencyMode();
    }

    @Override
    public boolean setFrequencyMode(int value) {
        return uhfDelegate.setFrequencyMode(value);
    }

    @Override
    public boolean setFreHop(float fre) {
        return uhfDelegate.setFreHop(fre);
    }

    @Override
    public int getErrCode() {
        return uhfDelegate.getErrCode();
    }

    @Override
    public String getVersion() {
        return uhfDelegate.getVersion();
    }

    @Override
    public int getTemperature() {
        return uhfDelegate.getTemperature();
    }

    @Override
    public boolean eraseData(String password, int enumBank, int startAddress, int len) {
        return uhfDelegate.eraseData(password, enumBank, startAddress, len);
    }

    @Override
    public boolean blockWriteData(String password, int enumBank, int startAddress, int len, String data, int wordNum, int ptr_loop, int memoryBank, String epc) {
        return uhfDelegate.blockWriteData(password, enumBank, startAddress, len, data, wordNum, ptr_loop, memoryBank, epc);
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback mIUHFInventoryCallback) {
        uhfDelegate.setInventoryCallback(mIUHFInventoryCallback);
    }

    @Override
    public boolean setTagFocus(boolean on) {
        return uhfDelegate.setTagFocus(on);
    }

    @Override
    public boolean eraseData(String password, int enumBank, int startAddress, int len, String epc, int wordNum, int ptr_loop, int memoryBank) {
        return uhfDelegate.eraseData(password, enumBank, startAddress, len, epc, wordNum, ptr_loop, memoryBank);
    }

    @Override
    public boolean uhfUpdating(byte[] data) {
        return uhfDelegate.uhfUpdating(data);
    }

    /**
     * The field initializer runs before the constructor body, so the delegate assigned in the
     * constructor is not overwritten by this null.
     */
    private UhfReaderQcom uhfDelegate = null;

    @Override
    public boolean uhfStartUpdate() {
        return uhfDelegate.uhfStartUpdate();
    }

    @Override
    public boolean uhfStopUpdate() {
        return uhfDelegate.uhfStopUpdate();
    }

    @Override
    public int[] getPwm() {
        return uhfDelegate.getPwm();
    }

    @Override
    public boolean setPwm(int pwmOn, int pwmOff) {
        return uhfDelegate.setPwm(pwmOn, pwmOff);
    }

    @Override
    public boolean uhfJump2Boot(int timeout) {
        return uhfDelegate.uhfJump2Boot(timeout);
    }

    @Override
    public boolean writeData(String AccessPwd, int EnumBank, int StartAddr, int len, String writedata, int WordPtr, int MaskLen, int MaskFiled, String edit) {
        return uhfDelegate.writeData(AccessPwd, EnumBank, StartAddr, len, writedata, WordPtr, MaskLen, MaskFiled, edit);
    }

    @Override
    public String readData(String password, int enumBank, int startAddress, int len, String epc, int wordNum, int ptr_loop, int memoryBank) {
        return uhfDelegate.readData(password, enumBank, startAddress, len, epc, wordNum, ptr_loop, memoryBank);
    }

    @Override
    public boolean lockMem(String password, int wordAddr, int len, int wordNum, String epc, String lockCode) {
        return uhfDelegate.lockMem(password, wordAddr, len, wordNum, epc, lockCode);
    }

    @Override
    public String generateLockCode(ArrayList<Integer> strAry, int enumIndex) {
        return uhfDelegate.generateLockCode(strAry, enumIndex);
    }

    @Override
    public boolean uhfJump2Boot() {
        return uhfDelegate.uhfJump2Boot();
    }

    @Override
    public boolean killTag(String password, int len, int offset, int maskFiled, String edit) {
        return uhfDelegate.killTag(password, len, offset, maskFiled, edit);
    }

    @Override
    public boolean uhfBlockPermalock(String password, int EnumBank, int StartAddr, int len, String data, int wordNum, int ptr_loop, int memoryBank, int edit, byte[] lockData) {
        return uhfDelegate.uhfBlockPermalock(password, EnumBank, StartAddr, len, data, wordNum, ptr_loop, memoryBank, edit, lockData);
    }

    @Override
    public boolean enableBeep()
    {
        // Writing 1 turns the beep on, and disableBeep writes 0 to turn it off. In both cases
        // success is a native return of 0.
        return this.getDeviceApi().UHFSetBeep(1)==0;
    }

    @Override
    public boolean disableBeep()
    {
        return this.getDeviceApi().UHFSetBeep(0)==0;
    }

    @Override
    public boolean isEnableBeep()
    {
        int result = this.getDeviceApi().UHFGetBeep();
        LogUtility_qcom.myLogDebug(TAG, "isEnableBeep  result="+result);

        // Only an exact result of 1 counts as enabled. Any other value, including a native error
        // code, reads as disabled.
        return result == 1;
    }

    ////设置读写器 IP和端口
    @Override
    public boolean setUhfReaderIP(ReaderIPEntity readerIP)
    {
        // A null readerIP would throw NullPointerException here, before any validation. The IP is
        // checked first. The port is only rejected when negative, and no upper limit is applied.
        String ip = readerIP.getIp();
        int port = readerIP.getPort();
        String maskStr = readerIP.getSubnetMask();
        String gateStr = readerIP.getGateway();
        LogUtility_qcom.myLogDebug(TAG, "ip="+ip);
        LogUtility_qcom.myLogDebug(TAG, "port="+port);
        if(!StringUtility.isIP(ip))throw new IllegalArgumentException("The ip is illegal");
        if(port<0)throw new IllegalArgumentException("The port is illegal");
        if(TextUtils.isEmpty(maskStr))maskStr = "255.255.255.0";
        // lastIndexOf(".") relies on the isIP check above having passed, so the address is known
        // to contain dots.
        if(TextUtils.isEmpty(gateStr))gateStr = ip.substring(0,ip.lastIndexOf("."))+".1";
        LogUtility_qcom.myLogDebug(TAG, "mask="+maskStr);
        LogUtility_qcom.myLogDebug(TAG, "gate="+gateStr);
        if(!StringUtility.isIP(maskStr))throw new IllegalArgumentException("The subnet mask is illegal");
        if(!StringUtility.isIP(gateStr))throw new IllegalArgumentException("The gateway is illegal");
        // split takes the regex "\\.", because a bare "." would match every character. Each
        // address is assumed to yield four octets after the isIP checks.
        String[] ips = ip.split("\\.");
        String[] masks = maskStr.split("\\.");
        String[] gates = gateStr.split("\\.");
        // Octets above 127 wrap when cast to byte, but the bit pattern is kept. For example, 200
        // becomes byte -56, which is 0xC8 on the wire.
        byte[] addr = new byte[]{(byte)Integer.parseInt(ips[0]),
                (byte)Integer.parseInt(ips[1]),
                (byte)Integer.parseInt(ips[2]),
                (byte)Integer.parseInt(ips[3])};
        byte[] mask = new byte[]{(byte)Integer.parseInt(masks[0]),
                (byte)Integer.parseInt(masks[1]),
                (byte)Integer.parseInt(masks[2]),
                (byte)Integer.parseInt(masks[3])};
        byte[] gate = new byte[]{(byte)Integer.parseInt(gates[0]),
                (byte)Integer.parseInt(gates[1]),
                (byte)Integer.parseInt(gates[2]),
                (byte)Integer.parseInt(gates[3])};

        // The port is passed as an int, unlike the address parts, which are passed as byte arrays.
        int result = this.getDeviceApi().UHFSetIp(addr, port, mask, gate);
        LogUtility_qcom.myLogDebug(TAG, "result="+result);

        return result == 0;
    }


    ////获取读写器的 IP和端口
    @Override
    public ReaderIPEntity getUhfReaderIP()
    {
        // Output buffers are filled by the native call: four bytes each for address, mask and
        // gateway, and an int array for the port. Only port[0] is read afterwards.
        byte[] ipAddr = new byte[4];
        int[] port = new int[2];
        byte[] mask = new byte[4];
        byte[] gate = new byte[4];
        int result = this.getDeviceApi().UHFGetIp(ipAddr, port, mask, gate);

        ReaderIPEntity readerIP = null;
        // On any nonzero result the method returns null rather than a partially filled entity.
        if(result == 0)
        {
            // Masking with 0xFF undoes the signed-byte wrap. For example, byte -56 becomes 200, so
            // each octet prints in the range 0 to 255.
            String ip = String.valueOf(0xFF&ipAddr[0])+"."+String.valueOf(0xFF&ipAddr[1])+"."+String.valueOf(0xFF&ipAddr[2])+"."+String.valueOf(0xFF&ipAddr[3]);
            String maskStr = String.valueOf(0xFF&mask[0])+"."+String.valueOf(0xFF&mask[1])+"."+String.valueOf(0xFF&mask[2])+"."+String.valueOf(0xFF&mask[3]);
            String gateStr = String.valueOf(0xFF&gate[0])+"."+String.valueOf(0xFF&gate[1])+"."+String.valueOf(0xFF&gate[2])+"."+String.valueOf(0xFF&gate[3]);
            int p = port[0];
            readerIP = new ReaderIPEntity(ip, p);
            readerIP.setGateway(gateStr);
            readerIP.setSubnetMask(maskStr);
        }

        return readerIP;
    }


    ////设置读写器的目的 IP和端口
    @Override
    public boolean setDestIP(ReaderIPEntity readerIP)
    {
        // Uses the same IP and port validation as setUhfReaderIP. Only the destination address and
        // port are sent, with no mask or gateway.
        String ip = readerIP.getIp();
        int port = readerIP.getPort();
        LogUtility_qcom.myLogDebug(TAG, "ip="+ip);
        LogUtility_qcom.myLogDebug(TAG, "port="+port);
        if(!StringUtility.isIP(ip))throw new IllegalArgumentException("The ip is illegal");
        if(port<0)throw new IllegalArgumentException("The port is illegal");

        String[] ips = ip.split("\\.");
        // Same octet-to-byte conversion as setUhfReaderIP, so an octet of 255 is sent as byte -1.
        byte[] addr = new byte[]{(byte)Integer.parseInt(ips[0]),
                (byte)Integer.parseInt(ips[1]),
                (byte)Integer.parseInt(ips[2]),
                (byte)Integer.parseInt(ips[3])};

        int result = this.getDeviceApi().UHFSetDestIp(addr, port);
        LogUtility_qcom.myLogDebug(TAG, "result="+result);

        return result == 0;
    }


    ////获取读写器的目的 IP和端口
    @Override
    public ReaderIPEntity getDestIP()
    {
        ReaderIPEntity readerIP = null;
        LogUtility_qcom.myLogDebug(TAG, "------------getDestIP()------------");
        byte[] ipAddr = new byte[4];
        int[] port = new int[2];
        // The port array has two slots, but only port[0] becomes the returned port.
        int result = this.getDeviceApi().UHFGetDestIP(ipAddr, port);
        if(result == 0)
        {
            // 0XFF converts each signed byte back to an unsigned octet before the dotted string is
            // built. A nonzero native result leaves readerIP null.
            String ip = String.valueOf(0XFF&ipAddr[0])+"."+String.valueOf(0XFF&ipAddr[1])+"."+String.valueOf(0XFF&ipAddr[2])+"."+String.valueOf(0XFF&ipAddr[3]);
            int p = port[0];
            readerIP = new ReaderIPEntity(ip, p);
        }

        return readerIP;
    }
    @Override
    public int getWorkMode()
    {
        // Returns the native value unchanged, with no conversion between error codes and modes.
        return this.getDeviceApi().UHFGetWorkMode();
    }


    @Override
    public boolean setWorkMode(int mode)
    {
        // Only the low eight bits of mode are sent. For example, 257 is cast to byte 1.
        return this.getDeviceApi().UHFSetWorkMode((byte)mode)==0;
    }


    /**
     *
     * @param antennaEnum 1-16
     * @return 天线工作时间，失败返回 -1
     */
    @Override
    public  int getAntennaWorkTime(AntennaEnum antennaEnum)
    {
        int[] time = new int[2];
        // The antenna's enum value is narrowed to a byte before the call. The work time comes back
        // in the first slot of the two-element output array.
        int result = this.getDeviceApi().UHFGetANTWorkTime((byte)antennaEnum.getValue(), time);
        return result==0?time[0]:-1;
    }


    @Override
    public boolean setAntennaWorkTime(AntennaEnum enumAnt, int workTime)
    {
        // The enum value is narrowed to byte, and workTime is passed as an int. The result is true
        // only for a native return of 0.
        return this.getDeviceApi().UHFSetANTWorkTime((byte)enumAnt.getValue(), (byte)1, workTime)==0;
    }


    @Override
    public byte[] getInputStatus()
    {
        byte[] data = new byte[2];
        // On success the caller gets the same two-byte buffer the native call filled. Otherwise it
        // gets null.
        int result = this.getDeviceApi().UHFGetIoControl(data);
        return result==0?data:null;
    }


    @Override
    public List<AntennaConnectState> getAntennaConnectState()
    {
        return null;
    }


    @Override
    public boolean setTriggerWorkModePara(int onTime, int offTime, int times, int enumCom)
    {
        // onTime and enumCom are narrowed to bytes, so values above 127 wrap, while offTime and
        // times are passed as ints.
        return this.getDeviceApi().UHFSetTriggerWorkModePara((byte)onTime, offTime, times, (byte)enumCom)==0;
    }

    /**
     *
     * @return [0]onTime,[1]offTime,[2]times,[3]enumCom
     */
    @Override
    public int[] getTriggerWorkModePara()
    {
        byte[] onTime = new byte[1];
        int[] offTime = new int[1];
        int[] times = new int[1];
        byte[] enumCom = new byte[1];
        int[] result = null;
        // Each parameter is read through a one-element array used as an output slot. The result
        // stays null unless the call returns 0.
        int res = this.getDeviceApi().UHFGetTriggerWorkModePara(onTime, offTime, times, enumCom);
        if(res==0){
            result = new int[4];
            // onTime and enumCom are signed bytes widened to int, so a device value of 200 is
            // returned as -56.
            result[0] = onTime[0];
            result[1] = offTime[0];
            result[2] = times[0];
            result[3] = enumCom[0];
        }
        return result;
    }


    @Override
    public boolean setRelayStatus(byte value)
    {
        // The relay value is the third argument. Success is a native return of 0.
        return this.getDeviceApi().UHFSetIOControl((byte)1, (byte)1, value)==0;
    }


    @Override
    public boolean setANT(List<AntennaState> antennaStateList)
    {
        // A null list, or one with more than 16 entries, is rejected before any bits are set. An
        // empty list is allowed and sends a mask with every antenna off.
        if(antennaStateList==null || antennaStateList.size()>16){
            throw new IllegalArgumentException("The ant is illegal");
        }

        // ants[1] holds ANT1 to ANT8 in bits 0 to 7, and ants[0] holds ANT9 to ANT16. Both start
        // at zero, so antennas that are disabled or missing from the list stay off.
        byte[] ants = new byte[2];
        boolean result = false;
        for(int i=0; i<antennaStateList.size(); i++)
        {
            // The bits are only ever ORed in, so a duplicate entry sets the same bit again with no
            // further effect. For example, enabling ANT1 and ANT10 gives ants[1] = 0x01 and
            // ants[0] = 0x02.
            if(antennaStateList.get(i).isEnable())
            {
                if(antennaStateList.get(i).getAntennaName()== AntennaEnum.ANT1)
                    ants[1] |= 0x01;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT2)
                    ants[1] |= 0x02;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT3)
                    ants[1] |= 0x04;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT4)
                    ants[1] |= 0x08;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT5)
                    ants[1] |= 0x10;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT6)
                    ants[1] |= 0x20;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT7)
                    ants[1] |= 0x40;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT8)
                    ants[1] |= 0x80;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT9)
                    ants[0] |= 0x01;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT10)
                    ants[0] |= 0x02;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT11)
                    ants[0] |= 0x04;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT12)
                    ants[0] |= 0x08;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT13)
                    ants[0] |= 0x10;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT14)
                    ants[0] |= 0x20;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT15)
                    ants[0] |= 0x40;
                else if(antennaStateList.get(i).getAntennaName()==AntennaEnum.ANT16)
                    ants[0] |= 0x80;
            }
        }
        // The method sends the whole two-byte mask in one call and reports true only when the
        // native result is 0.
        result = this.getDeviceApi().UHFSetANT((byte)1, ants)==0;

        return result;
    }


    @Override
    public List<AntennaState> getANT()
    {
        // The buffer is 16 bytes, but only data[0] and data[1] are decoded. They use the same
        // layout as setANT, so a list read here can be passed back unchanged.
        byte[] data = new byte[16];
        int result = this.getDeviceApi().UHFGetANT(data);
        // A failed read returns null instead of a list of all-disabled antennas.
        if(result!=0)return null;

        // On success the list always has 16 entries in order from ANT1 to ANT16, one for each bit
        // of the two mask bytes.
        List<AntennaState> antList = new ArrayList<AntennaState>();
        antList.add(new AntennaState(AntennaEnum.ANT1,(data[1]&0x01)==1));
        antList.add(new AntennaState(AntennaEnum.ANT2,(data[1]&0x02)==2));
        antList.add(new AntennaState(AntennaEnum.ANT3,(data[1]&0x04)==4));
        antList.add(new AntennaState(AntennaEnum.ANT4,(data[1]&0x08)==8));
        antList.add(new AntennaState(AntennaEnum.ANT5,(data[1]&0x10)==16));
        antList.add(new AntennaState(AntennaEnum.ANT6,(data[1]&0x20)==32));
        antList.add(new AntennaState(AntennaEnum.ANT7,(data[1]&0x40)==64));
        // The byte is sign-extended when promoted to int, but masking keeps only bit 7. So data[1]
        // = -128 gives -128 & 0x80 = 128, and the equality test still holds.
        antList.add(new AntennaState(AntennaEnum.ANT8,(data[1]&0x80)==128));
        antList.add(new AntennaState(AntennaEnum.ANT9,(data[0]&0x01)==1));
        antList.add(new AntennaState(AntennaEnum.ANT10,(data[0]&0x02)==2));
        antList.add(new AntennaState(AntennaEnum.ANT11,(data[0]&0x04)==4));
        antList.add(new AntennaState(AntennaEnum.ANT12,(data[0]&0x08)==8));
        antList.add(new AntennaState(AntennaEnum.ANT13,(data[0]&0x10)==16));
        antList.add(new AntennaState(AntennaEnum.ANT14,(data[0]&0x20)==32));
        antList.add(new AntennaState(AntennaEnum.ANT15,(data[0]&0x40)==64));
        antList.add(new AntennaState(AntennaEnum.ANT16,(data[0]&0x80)==128));
        return antList;
    }


    @Override
    public boolean softwareReset()
    {
        // Success is a native return of 0.
        return this.getDeviceApi().UHFSetSoftReset()==0;
    }


    @Override
    public String getSTM32Version() {
        return null;
    }

    @Override
    public boolean uhfJump2BootSTM32() {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String accessPassword, int memBank, int startAddr, int len, String data, String newEpc) {
        return false;
    }

    @Override
    public boolean writeDataToEpc(String newEpc, String accessPassword) {
        return false;
    }
}
