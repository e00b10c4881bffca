/*
 * Receives decode results from the scan service through the IScanCallbackListener binder stub and
 * turns each one into a single map for the IInput.OnInputListener given to setInputListener.
 * onScanComplete fills the keys source, result, symbology, decode_time, decode_data and
 * code_string. It reads them from the service's scanResultMap when that map has entries, and
 * otherwise from retScanCode, retLen and barBytes. Symbology values go through
 * adapterZebraSymbology's table of ZebraSymbology codes unless setAdaptionSymbology(false) was
 * called. The listener must be set before results arrive; until then each result is logged and
 * dropped.
 */
package com.rscja.infowedge.input;

import android.os.RemoteException;

import com.rscja.infowedge.utils.EncodingUtils;
import com.rscja.infowedge.utils.Logs;
import com.rscja.scanservice.IScanCallbackListener;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 继承于IScanCallbackListener.Stub，类似于回调，在解码结束后会自动回调onScanComplete方法
 */
public class ScanCallbackListener  extends IScanCallbackListener.Stub {
    private final static String TAG = "ScanCallbackListener";

    /**
     * Receives every built result map; while it is null, onScanComplete logs an error and returns
     * before building anything.
     */
    private IInput.OnInputListener onInputListener;
    /**
     * When true (the default), symbology values are translated through adapterZebraSymbology; when
     * false, the raw code from the service is passed on unchanged.
     */
    private boolean adapterSymbology = true;
    /**
     * 设置系统输入监听
     */
    public void setInputListener(IInput.OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /**
     * Affects only results that arrive after the call; maps already delivered keep the symbology
     * they were built with.
     */
    public void setAdaptionSymbology(boolean enableAdapter) {
    	adapterSymbology = enableAdapter;
    }
    
	/**
	 * Called by the scan service after each decode. retLen is the data length or a negative
	 * status, barBytes holds the raw data, and scanResultMap may carry ResultCode, DecodeTime,
	 * BarcodeCode and BarcodeByteData. When that map has entries it takes priority over the
	 * positional arguments.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onScanComplete(int retScanCode, int retLen, byte[] barBytes, Map scanResultMap) throws RemoteException {
        if(null == onInputListener){
            Logs.e(TAG, "onScanComplete(), onInputListener == null !");
            return;
        }

        // A raw HashMap lets String, Integer and byte[] values share one map, as the listener
        // contract expects.
        Map resultMap = new HashMap();
        resultMap.put("source", "scanner");
        // 结果Map为空时，根据返回的数据长度确定结果码
        if (null == scanResultMap || scanResultMap.isEmpty()) {
        	Logs.d(TAG, "scan result map is null or empty");
        	// The result code here comes from retLen alone: retLen 12 gives 1, 0 gives 0, -1 gives
        	// -1, and any other negative such as -5 keeps -2.
        	int scanResultCode = -2;
        	if (retLen > 0) {
        		scanResultCode = 1;
        	} else if (retLen == 0){
        		scanResultCode = 0;
        	} else if (retLen == -1) {
        		scanResultCode = -1;
        	}
        	resultMap.put("result", scanResultCode);
        	// The symbology comes from retScanCode in this branch; with adapting on, 11 (EAN_13)
        	// is reported as 7, and with it off it stays 11.
        	resultMap.put("symbology", adapterSymbology ? adapterZebraSymbology(retScanCode) : retScanCode);
        	// No decode time is available without the map, so -1 marks it unknown.
        	resultMap.put("decode_time", -1);

        	if (retLen > 0) {
            	// Keeps only the first retLen bytes; Arrays.copyOf pads with zeros if barBytes is
            	// shorter than retLen.
            	byte[] barcodeData = Arrays.copyOf(barBytes, retLen);
            	try {
    				// The charset name is chosen from the bytes themselves by
    				// EncodingUtils.getCharsetName; if that name is unsupported, code_string
    				// becomes empty while decode_data still holds the bytes.
    				String strBarCode = new String(barcodeData, 0, retLen, EncodingUtils.getCharsetName(barcodeData));
    				resultMap.put("code_string", strBarCode);
    			} catch (UnsupportedEncodingException e1) {
    				resultMap.put("code_string", "");
    				e1.printStackTrace();
    			}
            	resultMap.put("decode_data", barcodeData);
            } else {
            	// With zero or negative length, code_string and decode_data are still put, so all
            	// six keys are present in every branch.
            	resultMap.put("code_string", "");
            	resultMap.put("decode_data", null);
            }

        } else {
	        // A missing ResultCode becomes -2 and a missing DecodeTime becomes -1, the same
	        // defaults the no-map branch uses.
	        resultMap.put("result", scanResultMap.containsKey("ResultCode") ?
	        		(int)scanResultMap.get("ResultCode") : -2);
        	resultMap.put("decode_time", scanResultMap.containsKey("DecodeTime") ?
        			(int)scanResultMap.get("DecodeTime") : -1);
            // The symbology comes from the map's BarcodeCode entry here, not from retScanCode.
            if (adapterSymbology) {
            	resultMap.put("symbology", adapterZebraSymbology((Integer)scanResultMap.get("BarcodeCode")));
            } else {
            	resultMap.put("symbology", (Integer)scanResultMap.get("BarcodeCode"));
            }
            // Unlike the no-map branch, the byte array is passed on exactly as the service
            // delivered it, without copying or trimming.
            if (scanResultMap.containsKey("BarcodeByteData")) {
            	byte[] barcodeData = (byte[]) scanResultMap.get("BarcodeByteData");
            	resultMap.put("decode_data", barcodeData);
            	if (null == barcodeData) {
            		resultMap.put("code_string", "");
            	} else {
            		try {
            			String charSet = EncodingUtils.getCharsetName(barcodeData);
            			Logs.d(TAG, "charset name=" + charSet);
    					// Decodes only the first retLen bytes of the array, taking the length from
    					// the callback argument rather than from the array.
    					String strBarCode = new String(barcodeData, 0, retLen, charSet);
    					resultMap.put("code_string", strBarCode);
    				} catch (UnsupportedEncodingException e) {
    					resultMap.put("code_string", "");
    					e.printStackTrace();
    				}
            	}
            } else {
            	// A map without BarcodeByteData yields the same empty data fields as a zero-length
            	// scan.
            	resultMap.put("decode_data", null);
            	resultMap.put("code_string", "");
            }
        }


		// Logs every entry before delivery.
		for (Object key : resultMap.keySet()) {
			Logs.d(TAG, "key=" + key + ", value=[" + resultMap.get(key) + "]");
		}

        // One listener call per onScanComplete once a listener is set.
        onInputListener.onInputResult(resultMap);
	}

    // Zebra条码码制代码定义
    protected static class ZebraSymbology {
    	/**
    	 * Symbology codes as the service reports them in retScanCode or BarcodeCode; only those
    	 * listed in adapterZebraSymbology's table get a translated value.
    	 */
    	public final static short GS1_DATAMATRIX =								10001;
        public final static short CODE_39                                       =1;
        public final static short CODE_39_FULL_ASCII                            =19;
        public final static short UPC_A                                         =8;
        public final static short UPC_A_2_Supplemental                          =72;
        public final static short UPC_A_5_supplemental                          =136;
        public final static short UPC_E0                                        =9;
        public final static short UPC_E0_2_Supplemental                         =73;
        public final static short UPC_E0_5_supplemental                         =137;
        public final static short UPC_E1                                        =16;
        public final static short UPC_E1_2_Supplemental                         =80;
        public final static short UPC_E1_5_Supplemental                         =144;
        public final static short EAN_8                                         =10;
        public final static short EAN_8_2_Supplemental                          =74;
        public final static short EAN_8_5_supplemental                          =138;
        public final static short EAN_13                                        =11;
        public final static short EAN_13_2_Supplemental                         =75;
        public final static short EAN_13_5_supplemental                         =139;
        public final static short EAN_128                                       =15;
        public final static short CODE_128                                      =3;
        public final static short CODABAR                                       =2;
        public final static short NW_7                                          =24;
        public final static short MSI                                           =14;
        public final static short TLC_39                                        =90;
        public final static short CODE_93                                       =7;
        public final static short DISCRETE_2_OF_5                               =4;
        public final static short INTERLEAVED_2_OF_5                            =6;
        public final static short PDF_417                                       =17;
        public final static short BOOKLAND                                      =22;
        public final static short ISSN                                          =54;
        public final static short COUPON_CODE                                   =23;
        public final static short QR_CODE                                       =28;
        public final static short DATAMATRIX                                    =27;
        public final static short CODE_11                                       =12;
        public final static short CODE_49                                       =13;
        public final static short PostNet_US                                    =30;
        public final static short Planet_Code                                   =31;
        public final static short UPC_D                                         =20;
        public final static short CODE_16K                                      =18;
        public final static short Aztec                                         =45;
        public final static short Aztec_Rune                                    =46;
        public final static short Micro_QR                                      =44;
        public final static short USPS_4CB                                      =52;
        public final static short UPU_4State                                    =53;
        public final static short ISBT_128                                      =25;
        public final static short ISBT_128_Con								=33;
        public final static short GS1_DataBar_14                                =48;
        public final static short GS1_DataBar_Expanded                          =50;


        public final static short CueCode                                       =56;
        public final static short IATA                                       =5;
        public final static short GS1_DataBar_Limited                           =49;

        /**
         * Code 39 Trioptic
         */
        public final static short CODE_39_TRIOPTIC                              =21;

        public final static short Macro_Micro_PDF                       =154;
        public final static short Macro_PDF         					=40;
        public final static short Macro_QR         						=41;
        public final static short Code_32         						=32;
        public final static short Scanlet         						=55;
        public final static short Australian_Postal         			=35;
        public final static short Canadian_Postal         				=38;
        public final static short Chinese_2_of_5        				=114;
        public final static short Dutch_Postal        					=36;
        public final static short Japan_Postal        					=34;
        public final static short Korean_3_of_5        					=115;
        public final static short MaxiCode        						=37;
        public final static short Matrix_2_of_5        					=57;
        public final static short UK_Postal        						=39;
        public final static short Micro_PDF_CCA        					=29;
        public final static short MICRO_PDF       	 					=26;
        public final static short GS1_Databar_Coupon        					=180;

        public static final short Han_Xin									=183;
        
        /**
         * CCA Codes
         */
        public static final short CCA_EAN_128								=81;
        public static final short CCA_EAN_13								=82;
        public static final short CCA_EAN_8									=83;
        public static final short CCA_GS1_DataBar_Expanded					=84;
        public static final short CCA_GS1_DataBar_Limited					=85;
        public static final short CCA_GS1_DataBar_14						=86;
        public static final short CCA_UPC_A									=87;
        public static final short CCA_UPC_E									=88;
        public static final short CCC_EAN_128								=89;

        /**
         * CCB Codes
         */
        public static final short CCB_EAN_128								=97;
        public static final short CCB_EAN_13								=98;
        public static final short CCB_EAN_8									=99;
        public static final short CCB_GS1_DataBar_Expanded					=100;
        public static final short CCB_GS1_DataBar_Limited					=101;
        public static final short CCB_GS1_DataBar_14						=102;
        public static final short CCB_UPC_A									=103;
        public static final short CCB_UPC_E									=104;

        /**
         * Signature Capture
         */
        public static final short Signature_Capture							=105;

    }

    // Zebra的条码码制类型转成对外使用的码制类型，每两个元素为一组：Zebra码制、转换后的码制
    protected int adapterZebraSymbology(int scanCodeType) {
    	// Linear search over pairs: each even index holds a Zebra code and the next odd index
    	// holds its translated value. For example, 11 (EAN_13) is compared with 1, 7, 2, 3, 4, 5,
    	// 6, 8, 9 and 10, then matches at index 20 and returns 7.
    	int[] symbologyArray = {
    		ZebraSymbology.CODE_39, 	4,
    		ZebraSymbology.CODE_93,	5,
    		ZebraSymbology.CODABAR,		1,
    		ZebraSymbology.CODE_128,	3,
    		ZebraSymbology.DISCRETE_2_OF_5, 	44,
    		ZebraSymbology.IATA, 	17,
    		ZebraSymbology.INTERLEAVED_2_OF_5,	45,
    		ZebraSymbology.UPC_A,	12,
    		ZebraSymbology.UPC_E0,	13,
    		ZebraSymbology.EAN_8,	6,
    		ZebraSymbology.EAN_13,	7,
    		ZebraSymbology.CODE_11,	2,
    		ZebraSymbology.CODE_49,	36,
    		ZebraSymbology.MSI,	23,
    		ZebraSymbology.EAN_128,	46,
    		ZebraSymbology.UPC_E1,	47,
    		ZebraSymbology.PDF_417,	11,
    		ZebraSymbology.CODE_16K,	48,
    		ZebraSymbology.QR_CODE,	25,
    		ZebraSymbology.UPC_D,	49,
    		ZebraSymbology.CODE_39_TRIOPTIC,	50,
    		ZebraSymbology.DATAMATRIX,	43,
    		ZebraSymbology.Planet_Code,	20,
    		ZebraSymbology.Code_32,	28,
    		ZebraSymbology.MICRO_PDF,	10,
    		ZebraSymbology.MaxiCode,	9,
    		ZebraSymbology.Aztec,	0,
    		ZebraSymbology.GS1_DataBar_14,	38,
    		ZebraSymbology.GS1_DataBar_Expanded,	40,
    		ZebraSymbology.GS1_DataBar_Limited,	39,
    		ZebraSymbology.USPS_4CB,	32,
    		ZebraSymbology.Matrix_2_of_5,	27,
    		ZebraSymbology.CCB_GS1_DataBar_Expanded,	40,
    		ZebraSymbology.CCB_GS1_DataBar_Limited,	39,
    		ZebraSymbology.Han_Xin,	30,
    		ZebraSymbology.Micro_QR,	51,
    		ZebraSymbology.TLC_39,	24,
    		ZebraSymbology.GS1_DATAMATRIX,	24,
    	};
    	// Stays -1 for any code not in the table, for example Signature_Capture (105).
    	int codeType = -1;
    	for (int i = 0; i < symbologyArray.length; i = i+2) {
    		if (scanCodeType == symbologyArray[i]) {
    			// The first match wins, and several inputs share an output: GS1_DataBar_Expanded
    			// and CCB_GS1_DataBar_Expanded both give 40, and TLC_39 and GS1_DATAMATRIX both
    			// give 24.
    			codeType = symbologyArray[i+1];
    			break;
    		}
    	}
    	return codeType;
    }
}
