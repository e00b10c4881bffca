package standin;

/**
 * Stand-in: what the device's native layer does alike on both backends (the module power and GPIO lines, and the
 * calls whose answers have the same layout on qcom and mtk). Each backend's stand-in DeviceAPI extends it and adds
 * its own calls.
 */
public class NativeDevice {

    // ---- Module power and GPIO lines (Module) ----

    /** Modules that the system has powered, by number (3 = UHF). */
    public final java.util.Set<Integer> poweredModules = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** GPIO lines that were set, by number: true = high. */
    public final java.util.Map<Integer, Boolean> gpio = new java.util.concurrent.ConcurrentHashMap<>();

    public int ModulePowerOn(int module) {
        poweredModules.add(module);
        return 0;
    }

    public int ModulePowerOff(int module) {
        poweredModules.remove(module);
        return 0;
    }

    public int ioctl_gpio(int line, boolean high) {
        gpio.put(line, high);
        return 0;
    }

    // ---- UHF ----

    /** The handheld's UHF module, UHF calls answered by standin.UhfModule (the logic that both backends share). */
    public final standin.UhfModule uhf = new standin.UhfModule();

    public int UHFInit(String deviceName) {
        return uhf.UHFInit(deviceName);
    }

    public int UHFFree(String deviceName) {
        return uhf.UHFFree(deviceName);
    }

    public int UHFOpenAndConnect(String uart) {
        return uhf.UHFOpenAndConnect(uart, poweredModules.contains(3));
    }

    public int UHFOpenAndConnect_Ex(String uart) {
        return uhf.UHFOpenAndConnect(uart, poweredModules.contains(3));
    }

    public int UHFCloseAndDisconnect() {
        return uhf.UHFCloseAndDisconnect();
    }

    public int GetLastError() {
        return uhf.GetLastError();
    }

    public char[] UHFInventorySingleEPCTIDUSER() {
        return uhf.UHFInventorySingleEPCTIDUSER();
    }

    public int UHFInventory_EX_cnt(char flag, char q, char count) {
        return uhf.UHFInventory_EX_cnt(flag, q, count);
    }

    public int UHFStopGet() {
        return uhf.UHFStopGet();
    }

    public int UHFSetEPCUserMode(char mode, int userPtr, int userLen, int unused) {
        return uhf.UHFSetEPCUserMode(mode, userPtr, userLen, unused);
    }

    public char[] UHFGetEPCTIDUSERMode() {
        return uhf.UHFGetEPCTIDUSERMode();
    }

    public int UHFSetEPCTIDUSERAddrLength(char mode, char userPtr, char userLen, char reservedPtr, char reservedLen) {
        return uhf.UHFSetEPCTIDUSERAddrLength(mode, userPtr, userLen, reservedPtr, reservedLen);
    }

    public int UHFSetFilter_Ex(char save, char bank, int ptrBits, int lenBits, char[] mask) {
        return uhf.UHFSetFilter_Ex(save, bank, ptrBits, lenBits, mask);
    }

    public int UHFSetFastID(char on) {
        return uhf.UHFSetFastID(on);
    }

    public int UHFSetTagFocus(char on) {
        return uhf.UHFSetTagFocus(on);
    }

    public char[] UHFReadData_Ex2(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank, int ptr, int cnt) {
        return uhf.UHFReadData_Ex2(pwd, fBank, fPtr, fLen, fMask, bank, ptr, cnt);
    }

    public int UHFWriteData_Ex2(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank, int ptr, char cnt, char[] data) {
        return uhf.UHFWriteData_Ex2(pwd, fBank, fPtr, fLen, fMask, bank, ptr, cnt, data);
    }

    public int UHFBlockWriteData(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char bank, int ptr, int cnt, char[] data) {
        return uhf.UHFBlockWriteData(pwd, fBank, fPtr, fLen, fMask, bank, ptr, cnt, data);
    }

    public int UHFEraseDataEx(char[] pwd, char fBank, int fPtr, char fLen, char[] fMask, char bank, int ptr, int cnt) {
        return uhf.UHFEraseDataEx(pwd, fBank, fPtr, fLen, fMask, bank, ptr, cnt);
    }

    public int UHFLockMemEx(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char[] code) {
        return uhf.UHFLockMemEx(pwd, fBank, fPtr, fLen, fMask, code);
    }

    public int UHFKillTagEx(char[] pwd, char fBank, int fPtr, char fLen, char[] fMask) {
        return uhf.UHFKillTagEx(pwd, fBank, fPtr, fLen, fMask);
    }

    public char[] UHFBlockPermalock_Ex(char[] pwd, char fBank, int fPtr, int fLen, char[] fMask, char readLock, char bank, int ptr, char range, byte[] mask) {
        return uhf.UHFBlockPermalock_Ex(pwd, fBank, fPtr, fLen, fMask, readLock, bank, ptr, range, mask);
    }

    public int UHFSetPower(char dBm) {
        return uhf.UHFSetPower(dBm);
    }

    public char[] UHFGetPower() {
        return uhf.UHFGetPower();
    }

    public int UHFSetFrequency_EX(char code) {
        return uhf.UHFSetFrequency_EX(code);
    }

    public char[] UHFGetFrequency_Ex() {
        return uhf.UHFGetFrequency_Ex();
    }

    public int R2000_FreHopSet(int kHz) {
        return uhf.R2000_FreHopSet(kHz);
    }

    public int UHFSetRFLink(char link) {
        return uhf.UHFSetRFLink(link);
    }

    public byte[] UHFGetRFLink() {
        return uhf.UHFGetRFLink();
    }

    public int UHFSetProtocolType(int protocol) {
        return uhf.UHFSetProtocolType(protocol);
    }

    public char[] UHFGetProtocolType() {
        return uhf.UHFGetProtocolType();
    }

    public int UHFSetCW(char on) {
        return uhf.UHFSetCW(on);
    }

    public char[] UHFGetCW() {
        return uhf.UHFGetCW();
    }

    public int UHFSetPwm(int workTime, int waitTime) {
        return uhf.UHFSetPwm(workTime, waitTime);
    }

    public int[] UHFGetPwm() {
        return uhf.UHFGetPwm();
    }

    public int SetQTPara(char on) {
        return uhf.SetQTPara(on);
    }

    public char[] GetQTPara() {
        return uhf.GetQTPara();
    }

    public int SetGen2(char... values) {
        return uhf.SetGen2(values);
    }

    public char[] GetGen2() {
        return uhf.GetGen2();
    }

    public char[] GetTemperature() {
        return uhf.GetTemperature();
    }

    public char[] UHFGetHwType() {
        return uhf.UHFGetHwType();
    }

    public char[] UHFGetHardwareVersionType() {
        return uhf.UHFGetHardwareVersionType();
    }

    public int UHFJump2Boot() {
        return uhf.UHFJump2Boot();
    }

    public int UHFToBoot(int type) {
        return uhf.UHFToBoot(type);
    }

    public int UHFStartUpdate() {
        return uhf.UHFStartUpdate();
    }

    public int UHFUpdating(byte[] data, int len) {
        return uhf.UHFUpdating(data, len);
    }

    public int UHFStopUpdate() {
        return uhf.UHFStopUpdate();
    }

    // ---- Barcode engine ----

    public final java.util.Map<Integer, Integer> barcodeBaudrates = new java.util.concurrent.ConcurrentHashMap<>();

    protected final java.util.Set<Integer> barcodeStops = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public int BarcodeStopScan(int engine) {
        barcodeStops.add(engine);
        return 0;
    }

    // ---- Fingerprint ----

    /** The TLK1NC module (FingerprintWithTLK1NCImpl, FingerprintWithTLK1NC_mtk): 128 pages of 1024-byte templates. */
    protected final standin.FingerOnSensor.Library tlk = new standin.FingerOnSensor.Library(128, 1024);

    public int DAJFingerInit(String dev, String uart, int baud) {
        return 0;
    }

    public int DAJFingerFree(String dev) {
        return 0;
    }

    public int DAJfingerGETImage() {
        return tlk.capture() ? 1 : 0;
    }

    public int DAJfingerStoreChar(char state, char[] id) {
        return tlk.feature(standin.FingerOnSensor.Library.slot(state, id)) ? 0 : 1;
    }

    public char[] DAJfingerUPTemplate(char state, char[] id) {
        return tlk.upTemplate(state, id);
    }

    public int DAJfingerDOWNTemplate(char state, char[] id, char[] template) {
        return tlk.downTemplate(state, id, template);
    }

    public int DAJfingerDELTemplate(char state, char[] id) {
        return tlk.delete(standin.FingerOnSensor.Library.slot(state, id), 1) ? 0 : 1;
    }

    public int DAJfingerCLEARTemplate() {
        tlk.clear(true);
        return 0;
    }

    public int DAJfingerCLEARTemplateBuffer() {
        tlk.clear(false);
        return 0;
    }

    public int DAJfingerPKTemplate(char state1, char[] id1, char state2, char[] id2) {
        return tlk.same(standin.FingerOnSensor.Library.slot(state1, id1), standin.FingerOnSensor.Library.slot(state2, id2)) ? 0 : 1;
    }

    public int DAJfingerGETTemplateCount() {
        return tlk.count();
    }

    protected static final String TLK_VERSION = "TLK1NC stand-in 1.0";

    public int DAJfingerUPImage(byte mode, byte[] out) {
        return tlk.upload(mode, out);
    }

    public int DAJfingerUPImageProgress() {
        return tlk.progress();
    }

    // ---- Cards ----

    /** The card readers, answering from the card that a run places in standin.CardInField. */
    public final standin.CardInField.Reader cards = new standin.CardInField.Reader();

    public int HF_Init(String dev, String uart, int baud) {
        return cards.hfInit();
    }

    public int HF_Free(String dev) {
        return cards.hfFree();
    }

    public byte[] HF_Activate(int type) {
        return cards.uid(type);
    }

    public byte[] HF_Rats() {
        return cards.rats();
    }

    public byte[] HF_Reset(int type) {
        return cards.reset(type);
    }

    public byte[] HF_Transceive(int type, byte[] cmd, int len) {
        return cards.transceive(type, cmd, len);
    }

    public int PSAM_Init() {
        return cards.psamInit();
    }

    public int PSAM_Free() {
        return cards.psamFree();
    }
}
