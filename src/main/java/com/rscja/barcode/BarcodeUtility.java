/*
 * Provides one process-wide entry point for configuring and driving the device's barcode scanner
 * by forwarding every IBarcodeUtility call to a platform-specific implementation. The first
 * getInstance call builds the singleton. Its constructor reads the team code from CWDeviceInfo and
 * stores BarcodeUtility_qcom for code 2 or BarcodeUtility_mtk for code 1 in the static iScanner
 * field. Every forwarding method is synchronized on the singleton, so concurrent callers are
 * serialized. Each one returns silently without touching the delegate when the Context is null,
 * and open, close, startScan and stopScan do the same when the ModuleType is null. The public
 * constants name scanner setting keys and a keyboard-helper broadcast action.
 */
package com.rscja.barcode;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.team.mtk.barcode.BarcodeUtility_mtk;
import com.rscja.team.qcom.barcode.BarcodeUtility_qcom;

/**
 * The class keeps no per-instance state of its own: the delegate lives in a static field, so its
 * behaviour depends entirely on which implementation the constructor selected.
 */
public class BarcodeUtility implements IBarcodeUtility {

	// 切换输出模式
	public static final String SCANNER_OUTPUTMODE = "scanner_target";
	// 开启内部键盘助手
	public static final String SCANNER_KEYBORADHELPER_OPEN = "scanner_cbOpen";
	// Tab键
	public static final String SCANNER_TAB = "scanner_cbTab";
	// 回车键
	public static final String SCANNER_ENTER = "scanner_cbEnter";
	// 广播格式
	public static final String SCANNER_BROADCAST_ACTION = "scanner_etBroadcast";
	// 广播格式key
	public static final String SCANNER_BROADCAST_EXTRA = "scanner_etBroadcastKey";
	// 截取条码
	public static final String SCANNER_STARTINDEX = "scanner_etStartIndex";
	// 结束
	public static final String SCANNER_ENDINDEX = "scanner_etEndIndex";
	// 添加前缀后缀
	public static final String SCANNER_PREFIX = "scanner_etPrefix";
	/**
	 * Suffix counterpart of SCANNER_PREFIX, covered by the shared prefix/suffix comment above that
	 * key.
	 */
	public static final String SCANNER_SUFFIX = "scanner_etSuffix";
// 二维码释放扫描键
	public static final String SCANNER_RELEASESCAN = "scanner_cbERKOS";
	// 连续扫描
	public static final String SCANNER_CONTINUOUS = "scanner_Continuous";
	// 连续扫描间隔时间
	public static final String SCANNER_CONTINUOUS_INTREVALTIME = "scanner_ContinuousIntervalTime";
	// 连续扫描超时
	public static final String SCANNER_CONTINUOUSTIMEOUT = "scanner_ContinuousTimeOut";
	// 一扫描键
	public static final String SCANNER_SCANKEYCODE_1 = "scanner_scanKeyCode_1";
	// 三扫描键
	public static final String SCANNER_SCANKEYCODE_3 = "scanner_scanKeyCode_3";
	// 超时
	public static final String SCANNER_TIMEOUT = "scanner_TimeOut";
	// 一维条码
	public static final String SCANNER_BARCODE_1D = "scanner_cbBarcode1D";
	// 二维条码
	public static final String SCANNER_BARCODE_2D = "scanner_cbBarcode2D_s";
	//条码格式
	public static final String SCANNER_FORMAT_BARCODE = "scanner_format_barcode";
	// 声音
	public static final String SCANNER_SOUND = "scanner_Sound";
	//振动
	public static final String SCANNER_VIBRATE = "scanner_Vibrate";
	//过滤字符
	public static final String SCANNER_FILTERCHARS="scanner_FilterChars";
	//光照度
	public static final String SCANNER_ILLUMINATIONPOWERLEVEL="scanner_IlluminationPowerLevel";
	//不重复读码
	public static final String SCANNER_BARCODENOTREPEAT="scanner_BarcodeNotRepeat";
	/**
	 * Unlike the other setting keys, this string value carries no scanner_ prefix, so it must be
	 * matched exactly as written.
	 */
	public static final String SCANNER_CONTINUOUSMODE = "ContinuousMode";
	//扫描失败广播
	public static final String SCANNER_FAILUREBROADCAST="scanner_failureBroadcast";
	//扫描失败提示音
	public static final String SCANNER_FAILURESOUND="scanner_failureSound";
	// 键盘助手参数响应
	public static final String 	ACTION_SCAN_KEYBOARD_HELPER_PARAM_RESPONSE="android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_RESPONSE";
	/**
	 * Request action that pairs with the public response action above; because it is private,
	 * outside code cannot refer to it through this class.
	 */
	private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST="android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
	/**
	 * Second request action with the same suffix as the one above, but in a package-specific
	 * namespace instead of android.intent.action.
	 */
	private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2="com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";

	/**
	 * Holds the implementation chosen once by the constructor. It is static, so every forwarding
	 * method reads this same shared delegate.
	 */
	private static IBarcodeUtility iScanner = null;
	/**
	 * Lazily created singleton; it is assigned only inside getInstance.
	 */
	private static BarcodeUtility	single	= null;

    /**
     * The constructor is private, so getInstance is the only way to create the object. Team code 2
     * selects the _qcom scanner and team code 1 the _mtk one; the device info is queried a second
     * time for the second comparison.
     */
    private BarcodeUtility() {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            iScanner =  BarcodeUtility_qcom.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            iScanner = BarcodeUtility_mtk.getInstance();
        }
    }

    /**
     * The method itself is synchronized, so the inner block and the second null test run while the
     * class lock is already held. The first call creates the instance and every later call returns
     * that same object.
     */
    public static synchronized BarcodeUtility getInstance() {
        if (single == null) {
            synchronized (BarcodeUtility.class) {
                if (single == null) {
                    single = new BarcodeUtility();
                }
            }
        }

        return single;
    }

	@Override
	public synchronized void open(Context context, ModuleType moduleType) {
		// Module-level operations need both arguments; if either is null the call becomes a silent
		// no-op and no error is reported to the caller.
		if(context==null||moduleType==null)return;
		iScanner.open(context, moduleType);
	}

	@Override
	public synchronized void close(Context context, ModuleType moduleType) {
		if(context==null||moduleType==null)return;
		iScanner.close(context, moduleType);
	}

	@Override
	public synchronized void startScan(Context context, ModuleType moduleType) {
		if(context==null||moduleType==null)return;
		// Same null guard as open: startScan does nothing unless both the Context and the
		// ModuleType are present.
		iScanner.startScan(context, moduleType);
	}

	@Override
	public synchronized void stopScan(Context context, ModuleType moduleType) {
		if(context==null||moduleType==null)return;
		iScanner.stopScan(context, moduleType);
	}

	@Override
	public synchronized void setScanResultBroadcast(Context context, String action, String extra) {
		// Only the Context is checked here; action and extra reach the delegate unchanged,
		// including when they are null.
		if(context==null)return;
		iScanner.setScanResultBroadcast(context, action, extra);
	}

	@Override
	public synchronized void interceptTrimLeft(Context context, int num) {
		if(context==null)return;
		// num is passed through without any range check at this layer, so any limits are whatever
		// the delegate enforces.
		iScanner.interceptTrimLeft(context, num);
	}

	@Override
	public synchronized void interceptTrimRight(Context context, int num) {
		if(context==null)return;
		iScanner.interceptTrimRight(context, num);
	}

	@Override
	public synchronized void setPrefix(Context context, String prefix) {
		if(context==null)return;
		// prefix is not validated here; null or empty values reach the delegate as given.
		iScanner.setPrefix(context, prefix);
	}

	@Override
	public synchronized void setSuffix(Context context, String suffix) {
		if(context==null)return;
		iScanner.setSuffix(context, suffix);
	}

	@Override
	public synchronized void enableTAB(Context context, boolean enable) {
		if(context==null)return;
		iScanner.enableTAB(context, enable);
	}

	@Override
	public synchronized void enableEnter(Context context, boolean enable) {
		if(context==null)return;
		iScanner.enableEnter(context, enable);
	}

	@Override
	public synchronized void openKeyboardHelper(Context context) {
		if(context==null)return;
		iScanner.openKeyboardHelper(context);
	}

	@Override
	public synchronized void closeKeyboardHelper(Context context) {
		if(context==null)return;
		iScanner.closeKeyboardHelper(context);
	}

	@Override
	public synchronized void setScanFailureBroadcast(Context context, boolean enabled) {
		if(context==null)return;
		iScanner.setScanFailureBroadcast(context, enabled);
	}

	@Override
	public synchronized void setOutputMode(Context context, int mode) {
		if(context==null)return;
		// mode is a raw int passed straight through, and this class defines no constants for its
		// allowed values.
		iScanner.setOutputMode(context, mode);
	}

	@Override
	public synchronized void setBarcodeEncodingFormat(Context context, int format){
		if(context==null)return;
		// format is forwarded unchanged, with no check against a set of known encodings at this
		// layer.
		iScanner.setBarcodeEncodingFormat(context, format);
	}

	@Override
	public synchronized void enablePlaySuccessSound(Context context, boolean enable){
		if(context==null)return;
		iScanner.enablePlaySuccessSound(context, enable);
	}

	@Override
	public synchronized void enablePlayFailureSound(Context context, boolean enable){
		if(context==null)return;
		iScanner.enablePlayFailureSound(context, enable);
	}

	@Override
	public synchronized void enableVibrate(Context context, boolean enable){
		if(context==null)return;
		iScanner.enableVibrate(context, enable);
	}

	@Override
	public synchronized void setContinuousScanTimeOut(Context context, int time){
		if(context==null)return;
		// time is forwarded as given; this layer enforces no unit and no range.
		iScanner.setContinuousScanTimeOut(context, time);
	}

	@Override
	public synchronized void enableContinuousScan(Context context, boolean enable){
		if(context==null)return;
		iScanner.enableContinuousScan(context, enable);
	}

	@Override
	public synchronized void setContinuousScanIntervalTime(Context context, int time){
		if(context==null)return;
		iScanner.setContinuousScanIntervalTime(context, time);
	}

	@Override
	public synchronized void filterCharacter(Context context, String chars){
		if(context==null)return;
		iScanner.filterCharacter(context, chars);
	}

	@Override
	public synchronized void setParam_zebra(Context context,int paramId, int paramValue){
		if(context==null)return;
		// paramId and paramValue go to the delegate unchanged; this class does not check them.
		iScanner.setParam_zebra(context, paramId, paramValue);
	}

	@Override
	public synchronized void setScanOutTime(Context context,int outtime){
		if(context==null)return;
		iScanner.setScanOutTime(context, outtime);
	}

    @Override
    public synchronized void setReleaseScan(Context context, boolean enable) {
        if(context==null)return;
        iScanner.setReleaseScan(context, enable);
    }

	/**
	 * Module kinds passed to open, close, startScan and stopScan, each carrying the int code that
	 * getValue returns. The codes are 0, 1 and 2 for the specific modules and 101 for automatic
	 * adaptation, so they are not contiguous. For example, AUTOMATIC_ADAPTATION.ordinal() is 3
	 * while getValue() is 101, so never use one in place of the other.
	 */
	public enum ModuleType {
	    /**
         * 一维条码
         */
		BARCODE_1D(0),

        /**
         * 二维H条码
         */
		BARCODE_2D_H(1),

		/**
         * 二维条码
         */
		BARCODE_2D(2),

		/**
         * 自动适配
         */
		AUTOMATIC_ADAPTATION(101);

		/**
		 * Fixed code supplied in each constant's declaration and never changed afterwards.
		 */
		private final int	value;

		ModuleType(int _value) {
			this.value = _value;
		}

		public int getValue() {
			return this.value;
		}
	}

}
