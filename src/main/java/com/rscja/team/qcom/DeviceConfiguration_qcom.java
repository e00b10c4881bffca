/*
 * Works out once, when the class loads, which handheld model this is and which serial device paths
 * and baud rates its peripherals use; static builder methods then hand out instances carrying
 * those values. The static block takes a dotted "platform.cpu.model" string from a PDAConfig.txt
 * file on external storage, or else from the system properties ro.cw.model2 and then ro.cw.model.
 * It branches on that string to set the shared static fields model, Platform.platform and the
 * uartPath_* paths. If the string has fewer than three parts, it matches substrings of
 * Build.DISPLAY instead. Each builder reads those statics, so they see only what the static block
 * chose.
 */
package com.rscja.team.qcom;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Instances are plain holders of device name, serial path, baud rate and IP/port; all device
 * detection lives in the static block and the static builders below.
 */
public class DeviceConfiguration_qcom{
	private static final String TAG = StringUtility.TAG_PREFIX + "DeviceCon";
	public static boolean isLoadLibrary = true;
	
    /**
     * deviceName, uart and baudrate are set together by the three-argument constructor; instances
     * built by builderUrx leave them null and 0.
     */
    private String deviceName;

    private String uart;
    private int baudrate;

    /**
     * Starts as the upper-cased build display string; the static block replaces it with a model
     * constant, or with the third segment of the model string.
     */
    private static String model = Build.DISPLAY.toUpperCase();
    /**
     * Baud rate used only by builder2DConfiguration; it stays 9600 unless the C6000 on 6735/6737
     * branch raises it to 115200.
     */
    private static int Barcode2D_baudrate = 9600;
    private static String uartPath_2D = "/dev/ttyMT3";
    /**
     * Null means no dedicated 1D port, so builder1DConfiguration falls back to uartPath.
     */
    private static String uartPath_1D = null;
    /**
     * General-purpose port: printer, LF, default and infrared builders always use it, and the
     * RFID, UHF and 1D builders use it when their own path is unset.
     */
    private static String uartPath = "/dev/ttyMT3";
    /**
     * An empty string marks the UHF, RFID and expansion paths as unset; the RFID and UHF builders
     * test for it and fall back to uartPath.
     */
    private static String uartPath_UHF = "";
    private static String uartPath_RFID = "";
    private static String uartPath_A8ExpandUart = "";
	private static String uartPath_Fingerprint = "/dev/ttyMT0";
    private String ipString;
    private int port;



    /**
     * Model identifiers that the static block assigns to model; builders pass them on as the
     * device name through getModel.
     */
    public static String C6000_6735 = "C6000_6735";
    public static String H100_6735 = "H100_6735";
    public static String C70_6735 = "C70_6735";
    public static String C72_6735 = "C72_6735";
    public static String C76_6735 = "C76_6735";
	public static String C70_6763 = "C70_6763";
	public static String C71_6763 = "C71_6763";
	public static String C72_6763 = "C72_6763";
    public static String C6000_8909 = "C6000_8909";
    public static String C4050_8909 = "C4050_8909";
    public static String C4000_6582 = "C4000_6582";
    public static String C4050_6582 = "C4050_6582";
    public static String C4000_6577 = "C4000_6577";
    public static String A8_8909 = "A8_8909";
    public static String A8_8953_90 = "A8_8953_90";
    public static String A4_8953_90 = "A4_8953_90";
    public static String A4_RK_3568_110 = "A4_RK_3568_110";
    public static String A4C8_RK_3568_110 = "A4C8_RK_3568_110";
    public static final String C60_QCM2150_100 = "C60_QCM2150_100";
    public static final String C60_SMD450_100 = "C60_SMD450_100";

    public static final String MC50_4350_120 = "MC50_4350_120";
    public static final String C60_MTK_6765_110 = "C60_6765_110";
    public static final String C66_SMD450_90 = "C66_SMD450_90";
    
    public static final String C66P_SM6115_110 = "C66P_SM6115_110";
    public static final String P80_8953_90 = "P80_8953_90";
    public static final String P80_8953 = "P80_8953";
    public static final String H100_8953 = "H100_8953";

    public static final String C66_8953 = "C66_8953";
    public static final String C61_SMD450_90 = "C61_SMD450_90";

    public static final String C61P_SM6115_110 = "C61P_SM6115_110";

	/**
	 * Device node paths that the static block copies into the uartPath_* fields, depending on the
	 * detected platform and CPU.
	 */
	private static final String uart_mtk = "/dev/ttyMT3";
	private static final String uart_mtk_2 = "/dev/ttyMT1";
	private static final String uart_mtk_6735 = "/dev/ttyMT2";
	private static final String uart_ttyS0 = "/dev/ttyS0";
	private static final String uart_ttyS3 = "/dev/ttyS3"; //A4 扩展串口
	private static final String uart_ttyS9 = "/dev/ttyS9";//RK 3568 UHF
	private static final String uart_msm = "/dev/ttyHSL1";
	private static final String uart_msm_ttyHS0 = "/dev/ttyHS0";
	private static final String uart_msm_ttyHS1 = "/dev/ttyHS1";
	private static final String uart_mtk_ttyMT0 = "/dev/ttyMT0";
	private static final String uart_Fingerprint_mtk = "/dev/ttyMT0";

	
	private static final String uart_Fingerprint_ttySHL0 = "/dev/ttyHSL0";
	private static final String uart_Fingerprint_msm = "/dev/ttyHSL1";

	/**
	 * Used by every builder except builderUrx, which gives a port-only instance.
	 */
	private DeviceConfiguration_qcom(String deviceName, String uart, int baudrate) {
		this.deviceName = deviceName;
		this.uart = uart;
		this.baudrate = baudrate;
	}

	/**
	 * Leaves deviceName and uart null and baudrate 0; only builderUrx calls it.
	 */
	private DeviceConfiguration_qcom(int port) {
		this.port = port;
	}

	static {
		// The model from PDAConfig.txt takes precedence over the system properties read below;
		// only its model value is used here.
		DeviceInfo dinfo = getDeviceInfoFromFile();
		String model2 = "";
		if (dinfo != null && dinfo.getModel2() != null
				&& dinfo.getModel2().length() > 0)
			model2 = dinfo.getModel2();

		// android.os.SystemProperties is reached by reflection; any failure is swallowed, so
		// model2 keeps its previous value and the next source is tried.
		if (model2 == null || model2.isEmpty()) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getDeclaredMethod("get", new Class<?>[] { String.class });
				// get is static, so the receiver passed to invoke is ignored.
				model2 = (String) get.invoke(c, new Object[] { "ro.cw.model2" });
				try {
					Log.d(TAG, "cw.model2:" + model2);
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}
		
		// Reached only when ro.cw.model2 gave nothing, so ro.cw.model is the last source before
		// the Build.DISPLAY fallback.
		if (model2 == null || model2.isEmpty()) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getDeclaredMethod("get", new Class<?>[] { String.class });
				model2 = (String) get.invoke(c, new Object[] { "ro.cw.model" });
				try {
					Log.d(TAG, "cw.model:" + model2);
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}
		
		Log.d(TAG, "最终cw.model:" + model2);
		// format: <platform>.<cpu>.<model>
		String[] arrays = (model2 != null) ? model2.split("\\.") : new String[0];
		// Example: "mtk.6735.c72" splits to ["mtk","6735","c72"], so model becomes "C72" and
		// cpuType "6735". The mtk branch then reaches the 6735 case and matches C72, giving model
		// C72_6735, uartPath /dev/ttyMT3 and uartPath_RFID /dev/ttyMT0.
		if (arrays.length >= 3) {
			model = arrays[2].toUpperCase();
			String cpuType = arrays[1].toLowerCase();
			Log.d(TAG, "cpuType:" + cpuType);
			// The platform segment is compared case-sensitively, while cpuType is lower-cased;
			// some CPU tests below use the raw arrays[1] instead. An unrecognised platform leaves
			// Platform.platform null and model as the bare third segment.
			if (arrays[0].equals("mtk")) {
				Platform.platform = Platform.mtk;
				// A C60 on any CPU other than 6765 keeps the plain model "C60" and the default
				// paths.
				if (model.equals("C60")) {
					if (cpuType.equals(Platform.cpu6765)) {
						model = C60_MTK_6765_110;
						uartPath_UHF = uart_ttyS0;

					}
				} else if (arrays[1].contains(Platform.cpu6765)) {
					if (model.contains("CW103")) {
						model = "CW103_6765";
						uartPath_UHF = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS0";

						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";

					} else if (model.contains("C72")) {
						model = "C72_6765";
						uartPath_UHF = "/dev/ttyS1";
						uartPath_Fingerprint = "/dev/ttyS1";

						uartPath_2D = "/dev/ttyS0";
						uartPath_1D = "/dev/ttyS0";
					}
				} else if (arrays[1].equals("6735")
						|| arrays[1].contains("6737")) {
					if (model.contains("C6000")) {
						uartPath = uart_mtk_6735;
						uartPath_Fingerprint = uart_mtk_ttyMT0;
						model = C6000_6735;
						uartPath_2D = uart_mtk_6735;
						// Only this model changes the 2D barcode baud rate from its 9600 default.
						Barcode2D_baudrate = 115200;
					} else if (model.contains("C70")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C70_6735;
					} else if (model.contains("H100")) {
						model = H100_6735;
					} else if (model.contains("C72")) {
						uartPath_RFID = "/dev/ttyMT0";
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C72_6735;
					} else if (model.contains("C75")) {
						uartPath = uart_mtk;
						model = "C75_6735";
					}else if (model.contains("C76")) {
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_mtk;
						model = C76_6735;
					}
				}else if (arrays[1].contains("6763")) {//联发科
					if (model.contains("C70")) {
						model = C70_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_mtk_ttyMT0;
						uartPath_1D = uart_mtk_ttyMT0;
					}else if (model.contains("C71")) {
						model = C71_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_mtk_ttyMT0;
						uartPath_1D = uart_mtk_ttyMT0;
					}else if (model.contains("C72")) {
						model = C72_6763;
						uartPath = uart_mtk_2;
						uartPath_Fingerprint = uart_mtk_2;
						uartPath_2D = uart_mtk_ttyMT0;
						uartPath_1D = uart_mtk_ttyMT0;
					}
				}else if (arrays[1].equals("6582")) {
					if (model.contains("C4000")) {
						model = C4000_6582;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					} else if (model.contains("C4050")) {
						model = C4050_6582;
						uartPath = uart_mtk;
						uartPath_Fingerprint = uart_Fingerprint_mtk;
					}

				}else if (arrays[1].equals("6577")) {
					model = C4000_6577;
					uartPath = uart_mtk;
					uartPath_Fingerprint = uart_Fingerprint_mtk;
				}
				// 高通
			} else if (arrays[0].equals("qualcomm")) {
				Platform.platform = Platform.qualcomm;
				// Model-name tests come before CPU tests, so a C66 or C61 on an 8953 CPU is
				// settled here and never reaches the 8953 case below.
				if (model.equals("MC50")) {
					if (cpuType.equals(Platform.cpu4350)) {
						model = MC50_4350_120;
					}
				} else if (model.equals("C60")) {
					if (cpuType.equals(Platform.qcm2150)) {
						model = C60_QCM2150_100;
					} else if (cpuType.equals(Platform.smd450)) {
						model = C60_SMD450_100;
					}

				} else if (model.contains("C66")) {
					if (cpuType.equals(Platform.sm6115)) {
						model = C66P_SM6115_110;
						uartPath = uart_msm_ttyHS1;
						uartPath_UHF = uart_msm_ttyHS1;
						uartPath_Fingerprint =uart_msm_ttyHS1;
					}else if (cpuType.equals(Platform.cpu8953)) {
						model = C66_8953;
						uartPath = uart_msm_ttyHS0;
						uartPath_Fingerprint = uart_msm_ttyHS0;
					}else if (cpuType.equals(Platform.smd450)) {
						model = C66_SMD450_90;
						uartPath = uart_msm_ttyHS0;
						uartPath_UHF = uart_msm_ttyHS0;
						uartPath_Fingerprint =uart_msm_ttyHS0;
					}

				}else if (model.contains("C61")) {
					if (cpuType.equals(Platform.smd450)) {
						model = C61_SMD450_90;
						uartPath = uart_msm_ttyHS0;
						uartPath_UHF = uart_msm_ttyHS0;
						uartPath_Fingerprint =uart_msm_ttyHS0;
					}else if (cpuType.equals(Platform.sm6115)) {
						model = C61P_SM6115_110;
						uartPath = uart_msm_ttyHS1;
						uartPath_UHF = uart_msm_ttyHS1;
						uartPath_Fingerprint =uart_msm_ttyHS1;
					}

				} else if (arrays[1].equals("8909")) {
					if (model.contains("C6000")) {
						model = C6000_8909;
						uartPath = uart_msm;
						uartPath_Fingerprint = uart_Fingerprint_msm;
					} else if (model.contains("C4050")) {
						model = C4050_8909;
						uartPath = uart_msm;
						uartPath_Fingerprint = uart_Fingerprint_msm;
					} else if (model.contains("A8")) {
						model = A8_8909;
						uartPath = uart_msm;
						uartPath_A8ExpandUart = uart_Fingerprint_ttySHL0;
					}

				} else if (arrays[1].equals(Platform.cpu8953)) {
					if (model.contains("P80")) {
						// On API level 28 (Android 9) the P80 uses the ttyMSM nodes; on any other
						// level it uses /dev/ttyHSL0 for both the main and fingerprint ports.
						if (isAndroid90()) {
							Log.d(TAG, " cw.model3: P80_8953_90");
							model = P80_8953_90; // android9.0
							uartPath = "/dev/ttyMSM2";
							uartPath_Fingerprint = "/dev/ttyMSM1";
							uartPath_UHF = "/dev/ttyMSM2";
						} else {
							model = P80_8953;
							uartPath = uart_Fingerprint_ttySHL0;
							uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
						}

					}else if (model.contains("H100Q")) {
						model = H100_8953;
						uartPath = uart_Fingerprint_ttySHL0;
						uartPath_Fingerprint = uart_Fingerprint_ttySHL0;

					}else if (model.contains("A8")) {
						if (isAndroid90()) {
							model = A8_8953_90; // android9.0
							uartPath = "/dev/ttyMSM2";
							uartPath_Fingerprint = "/dev/ttyMSM1";
							uartPath_UHF = "/dev/ttyMSM2";
							uartPath_A8ExpandUart = "/dev/ttyMSM1";
						}
					}else if (model.contains("A4")) {
						if (isAndroid90()) {
							model = A8_8953_90;
							uartPath = "/dev/ttyMSM2";
							uartPath_Fingerprint = "/dev/ttyMSM1";
							uartPath_UHF = "/dev/ttyMSM2";
							uartPath_A8ExpandUart = "/dev/ttyMSM1";

						}
					}
				} else if (arrays[1].equals(Platform.smd450)) {
					if (model.contains("P80")) {
						model = "P80_SMD450";
						uartPath = uart_Fingerprint_ttySHL0;
						uartPath_Fingerprint = uart_Fingerprint_ttySHL0;
					}
				}
				// Rockchip
			} else if (arrays[0].equals("rockchip")) {//Rockchip
				Platform.platform = Platform.rockchip;
				// Rockchip models are matched exactly, so "A4" and "A4C-8" pick different
				// constants but the same UHF and expansion ports.
				if (model.equals("A4")) {
					if (cpuType.equals(Platform.cpu3568)) {
						model = A4_RK_3568_110;
						uartPath_UHF = uart_ttyS9;
						uartPath_A8ExpandUart = uart_ttyS3;
					}
				}else if (model.equals("A4C-8")) {
					if (cpuType.equals(Platform.cpu3568)) {
						model = A4C8_RK_3568_110;
						uartPath_UHF = uart_ttyS9;
						uartPath_A8ExpandUart = uart_ttyS3;
					}
				}
			}

		} else {
			// Fallback when the model string has fewer than three parts: model still holds the
			// upper-cased Build.DISPLAY, and the first matching substring wins. For example, a
			// display containing "60008909" becomes C6000_8909 with /dev/ttyHSL1 as the main port.
			if (model.contains("C4000")) {
				model = C4000_6577;
				uartPath = uart_mtk;
				uartPath_Fingerprint = uart_Fingerprint_mtk;
			} else if (model.contains("40006577")) {
				model = C4000_6577;
				uartPath = uart_mtk;
				uartPath_Fingerprint = uart_Fingerprint_mtk;
			} else if (model.contains("40006582")) {
				model = C4000_6582;
				uartPath = uart_mtk;
				uartPath_Fingerprint = uart_Fingerprint_mtk;
			} else if (model.contains("40506582")) {
				model = C4050_6582;
				uartPath = uart_mtk;
				uartPath_Fingerprint = uart_Fingerprint_mtk;
			} else if (model.contains("40508909")) {
				model = C4050_8909;
				uartPath = uart_msm;
				uartPath_Fingerprint = uart_Fingerprint_msm;
			} else if (model.contains("60008909")) {
				model = C6000_8909;
				uartPath = uart_msm;
				uartPath_Fingerprint = uart_Fingerprint_msm;
			} else if (model.contains("6735")) {
				// Inside the 6735 case the tests run in order "6000", "100", "72", then
				// 70S/70E/70F; a 6735 display matching none keeps the raw display string as model.
				if (model.contains("6000")) {
					model = C6000_6735;
					uartPath = uart_mtk_6735;
					uartPath_Fingerprint = uart_mtk_ttyMT0;
				} else if (model.contains("100")) {
					model = H100_6735;
				}else if (model.contains("72")){
					uartPath = uart_mtk;
					uartPath_Fingerprint = uart_mtk;
					model = C72_6735;
				}else if(model.contains("70S")||model.contains("70E")||model.contains("70F")){
					uartPath = uart_mtk;
					uartPath_Fingerprint = uart_mtk;
					model = C70_6735;
				}
			} else if (model.contains("20151118")) {
				model = C4050_8909;
				uartPath = uart_msm;
				uartPath_Fingerprint = uart_Fingerprint_msm;
			} else {
				// Any display matching no pattern is treated as C4000_6735 on the MTK ports.
				model = "C4000_6735";
				uartPath = uart_mtk;
				uartPath_Fingerprint = uart_Fingerprint_mtk;
			}
		}

		Log.i(TAG, String.format(
				"model=%s,uartPath=%s,uartPath_Fingerprint=%s,uartPath_RFID=%s,uartPath_UHF=%s", model, uartPath,
				uartPath_Fingerprint, uartPath_RFID, uartPath_UHF));
	}

	/**
	 * platform holds what the static block detected, or stays null; the string constants are what
	 * the model-string segments are compared against.
	 */
	public static class Platform {
		private static String initialPlatform;
		private static String platform;
		public static final String qualcomm = "qualcomm";
		public static final String mtk = "mtk";
		public static final String rockchip = "rockchip";

		public static final String qcm2150 = "qcm2150";
		public static final String smd450 = "smd450";
		public static final String sm6115 = "sm6115";
		public static final String cpu8953 = "8953";
		public static final String cpu4350 = "4350";
		public static final String cpu6765 = "6765";
		public static final String cpu3568 = "3568";
	}

	public static String getPlatform() {
		// initialPlatform is never assigned, so this checks whether the static block detected a platform
		if (Platform.platform != Platform.initialPlatform) {
			Log.i(TAG, "CURRENT_PLATFORM=" + Platform.platform);
			return Platform.platform;
		}

		// Fallback when no platform was detected: for example, model C4050_8909 contains "8909"
		// and reports qualcomm, while anything without 8953 or 8909 reports mtk.
		String mModel = getModel();
		if (mModel.contains("8953") || mModel.contains("8909")) {
			Log.i(TAG, "quacomm == true;");
			return Platform.qualcomm;
		} else {
			Log.i(TAG, "mtk == true;");
			return Platform.mtk;
		}
	}

	private static boolean isAndroid90() {
		// API level 28 is Android 9.
		return Build.VERSION.SDK_INT == 28;
	}

	/**
	 * Returns "C4000" when model is exactly "i760", otherwise the upper-cased model; every builder
	 * passes this as the device name.
	 */
	public static String getModel() {
		if(model.equals("i760")){
			return "C4000";
		}
        return model.toUpperCase();
    }

    public static DeviceConfiguration_qcom builder1DConfiguration() throws ConfigurationException {
        // Only some 6765 and 6763 models set a dedicated 1D port; the rest share uartPath, always
        // at 9600.
        if (uartPath_1D != null && uartPath_1D.length() > 0) {
            return new DeviceConfiguration_qcom(getModel(), uartPath_1D, 9600);
        }
        return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
    }
    public static DeviceConfiguration_qcom builder2DConfiguration() throws ConfigurationException {
        // Defaults to /dev/ttyMT3 at 9600; the C6000 on 6735/6737 uses /dev/ttyMT2 at 115200.
        return new DeviceConfiguration_qcom(getModel(), uartPath_2D, Barcode2D_baudrate);
    }
    
    public static DeviceConfiguration_qcom builderA8ExtendedUartConfiguration() throws ConfigurationException {
        // Returns the expansion path as it stands, which is an empty string for models whose
        // branch did not set it.
        return new DeviceConfiguration_qcom(getModel(), uartPath_A8ExpandUart, 115200);
    }

    public static DeviceConfiguration_qcom builderFingerprintConfiguration() throws ConfigurationException {
        return new DeviceConfiguration_qcom(getModel(), uartPath_Fingerprint, 57600);
    }

    public static DeviceConfiguration_qcom builderPrinterConfiguration() throws ConfigurationException {
        return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
    }

    public static DeviceConfiguration_qcom builderRFIDConfiguration() throws ConfigurationException {
        // Only C72_6735 sets a separate RFID port; other models use uartPath at the same 115200.
        if (uartPath_RFID.isEmpty()) {
            return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
        }
        return new DeviceConfiguration_qcom(getModel(), uartPath_RFID, 115200);
    }

    public static DeviceConfiguration_qcom builderUHFConfiguration() throws ConfigurationException {
        // Example: C66P_SM6115_110 set uartPath_UHF to /dev/ttyHS1, so that is used; a model that
        // left it empty gets uartPath.
        if (uartPath_UHF.equals("")) {
            return new DeviceConfiguration_qcom(getModel(),uartPath, 115200);
        }
        return new DeviceConfiguration_qcom(getModel(), uartPath_UHF, 115200);
    }

    public static DeviceConfiguration_qcom builderBDConfiguration() throws ConfigurationException {
        // Only a model exactly equal to "CJ6008909" uses uartPath; every other model gets
        // /dev/ttyMT1 at 9600.
        if (model.equals("CJ6008909"))
            return new DeviceConfiguration_qcom(getModel(), uartPath, 9600);
        return new DeviceConfiguration_qcom(getModel(), uart_mtk_2, 9600);
    }

    public static DeviceConfiguration_qcom builderLFConfiguration() throws ConfigurationException {
    	Log.i(TAG, "builderLFConfiguration() DeviceName:"+getModel()+" Uart="+uartPath+" Baudrate=115200");
        return new DeviceConfiguration_qcom( getModel(), uartPath, 115200);
    }
    
    public static DeviceConfiguration_qcom builderDefaultConfiguration() throws ConfigurationException {
    	return new DeviceConfiguration_qcom(getModel(), uartPath, 115200);
    }

    public static DeviceConfiguration_qcom builderInfraredConfiguration() throws ConfigurationException {
        return new DeviceConfiguration_qcom(getModel(), uartPath, 1200);
    }

    public static DeviceConfiguration_qcom builderUrx() {
        // Port-only instance with no device name, serial path or baud rate.
        return new DeviceConfiguration_qcom(8888);
    }
    
    public String getDeviceName() {
        return deviceName;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public String getUart() {
        return uart;
    }

    public void setUart(String uart) {
        this.uart = uart;
    }

    public String getIP() {
        return ipString;
    }

    public void setIP(String ipString) {
        this.ipString = ipString;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Holds the values read from PDAConfig.txt; getModel2 and getUart2 return null when the file
     * lacked the key or left it empty.
     */
    static class DeviceInfo {
        private String model;
        private String uart;
        public String getModel2() {
            return model;
        }

        public String getUart2() {
            return uart;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUart2(String uart) {
            this.uart = uart;
        }
    }


    /**
     * Reads PDAConfig.txt from the root of external storage as a Java properties file with keys
     * "model" and "uart". Returns null when the file does not exist or reading fails, and a
     * DeviceInfo otherwise.
     */
    public static DeviceInfo getDeviceInfoFromFile() {
        FileInputStream is = null;
        String configPath = Environment.getExternalStorageDirectory() + File.separator + "PDAConfig.txt";
        Log.i(TAG, "getDeviceInfoFromFile configPath=" + configPath);
        if (!new File(configPath).exists()) {
            return null;
        }
        Properties ps = new Properties();
        try {
            DeviceInfo info = new DeviceInfo();
            is = new FileInputStream(configPath);
            // Properties.load parses key=value lines; a missing key makes getProperty return null,
            // which leaves the matching DeviceInfo field null.
            ps.load(is);
            String model2 = ps.getProperty("model");
            if (model2 != null && !model2.isEmpty()) {
                info.setModel(model2);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> model=" + model2);
            String uart2 = ps.getProperty("uart");
            if (uart2 != null && !uart2.isEmpty()) {
                info.setUart2(uart2);
            }
            Log.i(TAG, "getDeviceInfoFromFile====> uart=" + uart2);
            return info;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is also released when load throws or after
            // the early return of info.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


}
