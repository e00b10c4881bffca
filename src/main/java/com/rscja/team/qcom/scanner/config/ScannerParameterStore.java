/*
 * Loads scanner settings from a fixed XML file on external storage into a ScannerParameterEntity.
 * readXmlRecords turns every element under the root into a map from tag name to text.
 * parseParameters copies only the release-scan-key, vibrate and success-sound entries into the
 * entity as booleans and ignores all other keys. loadParameters is the public entry and returns
 * null whenever the file is absent, unreadable or holds no records.
 */
package com.rscja.team.qcom.scanner.config;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ScannerParameterStore {

    /**
     * Set once in the constructor to <external storage>/Scanner/data/KeyboardHelperParam.xml and
     * never changed.
     */
    private final String filePath;

    String logTag = "ScannerParameterUtility";

    /**
     * Element names expected in the XML file, matched by their string values rather than their
     * constant names; parseParameters acts on just three of them.
     */
    public static final String SCANNER_FIRST_INIT = "Scanner_FirstInit";
    public static final String SCANNER_FIRST_SET_SCAN_P = "Scanner_FirstSetScanP";
    public static final String SCANNER_SORT = "Scanner_Sort";
    public static final String SCANNER_DEBUG = "Scanner_Debug";

    public static final String BARCODE_FORMAT = "BarcodeFormat";
    public static final String RFID_FORMAT = "RFIDFormat";

    public static final String GS1_PARSING = "GS1Parsing";//GS1解析
    public static final String COASIAMIRROR = "CoAsiaMirror";//CoAsia镜像

    public static final String RFID_LF_LAST4BYTES = "RFID_LF_Last4Bytes";//RFID扫描-读取最后4个字节

    public static final String OUTPUT_MODE = "OutputMode";
    public static final String ENTER = "Enter";
    public static final String TAB = "Tab";
    public static final String SPACE = "Space";//空格
    public static final String INTERCEPT_SCAN_KEY = "InterceptScanKey";//拦截扫描键


    public static final String SUCCESS_SOUND = "SuccessSound";
    public static final String SCAN_FAILURE_SOUND = "ScanFailureSound";//扫描失败时发出声音
    public static final String VIBRATE = "Vibrate";
    public static final String SCAN_FAILURE_BROADCAST = "ScanFailureBroadcast";//扫描失败时发送广播

    public static final String BARCODE_NOT_REPEAT = "BarcodeNotRepeat";//不重复条码
    public static final String RELEASE_SCAN_KEY_ON_STOP_SCAN = "ReleaseScanKeySotpScan";//停止扫描后释放扫描使能
    public static final String UHF_CONTINUOUS = "UHFContinuous";//超高频连续模式

    public static final String BARCODE_CONTINUOUS_SCAN = "BarcodeContinuousScan";
    public static final String BARCODE_CONTINUOUS_SCAN_MODE = "BarcodeContinuousScanMode";
    public static final String BARCODE_CONTINUOUS_SCAN_TIME_OUT = "BarcodeContinuousScanTimeOut";//条码连续扫描服务超时
    public static final String UHF_CONTINUOUS_SCAN_TIME_OUT = "UHFContinuousScanTimeOut";//超高频连续扫描超时
    public static final String BARCODE_CONTINUOUS_SCAN_INTERVAL_TIME = "BarcodeContinuousScanIntervalTime";//条码连续扫描间隔时间
    public static final String UHF_CONTINUOUS_SCAN_INTERVAL_TIME = "UHFContinuousScanIntervalTime";//超高频连续扫描间隔时间
    public static final String SCAN_AUXILIARY_LIGHT = "ScanAuxiliaryLight";//扫描辅助灯
    public static final String ILLUMINATION_POWER_LEVEL = "IlluminationPowerLevel";//照明功率等级
    public static final String SCAN_TIME_OUT = "ScanTimeOut";//扫描超时


    /**
     * The path depends on Environment.getExternalStorageDirectory() at construction time, so a
     * store built before storage changes keeps the old location.
     */
    public ScannerParameterStore(){
        filePath = String.valueOf(Environment.getExternalStorageDirectory())+
                File.separator+"Scanner"+File.separator+
                "data"+File.separator+"KeyboardHelperParam.xml";
    }
    /**
     * Entity fields whose keys are missing from the file keep the entity's own defaults.
     */
    private ScannerParameterEntity parseParameters(Context context){
        //扫描参数表
        HashMap<String,String> scan_records = readXmlRecords(filePath);
        if (scan_records == null || scan_records.size()==0){
            return null;
        }

        ScannerParameterEntity scannerParameterEntity = new ScannerParameterEntity();

        // HashMap order is undefined, but each key appears only once in the map, so iteration
        // order does not change the result.
        for (Map.Entry<String, String> recordEntry : scan_records.entrySet()) {
            String key = recordEntry.getKey();
            String value = recordEntry.getValue();
            LogUtility_qcom.myLogDebug(logTag,String.format("setSettingParameterFromRecord key=%s,val=%s",key,value));
            if(key.equals(RELEASE_SCAN_KEY_ON_STOP_SCAN)){
                // Boolean.parseBoolean gives true only for "true" in any letter case; values such
                // as "1", "yes" or empty text become false.
                scannerParameterEntity.setReleaseScanKeyOnStopScan(Boolean.parseBoolean(value));
            }
            if(key.equals(VIBRATE)){
                boolean vibrate = Boolean.parseBoolean(value);
                LogUtility_qcom.myLogDebug(logTag,"Boolean.parseBoolean(val)1:"+vibrate);
                scannerParameterEntity.setVibrate(vibrate);
            }
            if(key.equals(SUCCESS_SOUND)){
                boolean SuccessSound = Boolean.parseBoolean(value);
                LogUtility_qcom.myLogDebug(logTag,"Boolean.parseBoolean(val)2:"+SuccessSound);
                scannerParameterEntity.setSuccessSound(SuccessSound);
            }

        }

        return scannerParameterEntity;


    }


    /**
     * Reads and parses the file again on every call; nothing is cached between calls.
     */
    public ScannerParameterEntity loadParameters(Context context){
       return parseParameters(context);
    }


    /**
     * Synchronized on the store instance. The map is created on START_DOCUMENT, the parser's first
     * event, and each start tag other than root adds its name and text; a repeated tag name keeps
     * the last value.
     */
    private synchronized HashMap<String, String> readXmlRecords(String path){
        HashMap<String, String> result = null;
        try {
            File file = new File(path);
            // A missing file returns null, which parseParameters treats the same as an empty file.
            if (!file.exists()) {

                LogUtility_qcom.myLogDebug(logTag, "getXMLData xml路径不存在　path="+path);
                return result;
            }
            FileInputStream inputStream = new FileInputStream(file);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        result = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = pullParser.getName();
                        if (!tagName.equals("root")){
                            String key = pullParser.getName();
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the next() call below moves past it; an element that holds
                            // child elements makes nextText throw, which lands in the catch.
                            String value = pullParser.nextText();
                            if (result != null) {
                                result.put(key, value);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {

            LogUtility_qcom.myLogDebug(logTag, "-------getXMLData()------excepion="+e.getMessage());
            return null;
        }
        return result;
    }
}
