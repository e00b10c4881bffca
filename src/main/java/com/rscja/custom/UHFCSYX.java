/*
 * Exposes single-tag response inventory on top of the inherited UHF UART reader by forwarding each
 * IUHFCSYX call to UHFCSYX_qcom. The constructor selects that implementation for both team code 1
 * and team code 2 and also registers it with the inherited reader via setIUHFOfAndroidUart. The
 * singleton is obtained through getInstance2, and a failed construction prints its trace and
 * yields null. Tag data comes back as SingleTagResponseInfo, either returned from
 * inventorySingleTagResponseInfo or passed to the IUHFInventoryCallback.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IUHFCSYX;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.custom.UHFCSYX_qcom;

public class UHFCSYX  extends RFIDWithUHFUART implements IUHFCSYX {
	/**
	 * Set once by the constructor; every forwarding method reads it.
	 */
	private IUHFCSYX iuhfCsyx;
	private UHFCSYX() throws ConfigurationException {
		if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
			iuhfCsyx = UHFCSYX_qcom.getInstance();
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            // Team code 1 takes the same _qcom implementation as team code 2.
            iuhfCsyx = UHFCSYX_qcom.getInstance();
		}
		setIUHFOfAndroidUart(iuhfCsyx);
	}
	
	private static UHFCSYX single;

	/***
	 * 一个单例
	 */
	public static synchronized UHFCSYX getInstance2(){
		// On ConfigurationException, single stays null, so the caller gets null and the next call
		// retries construction.
		if(single==null){
			synchronized (UHFCSYX.class) {
				if(single==null){
					try { 
						single = new UHFCSYX();
					} catch (ConfigurationException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return single;
	}

	@Override
	public SingleTagResponseInfo inventorySingleTagResponseInfo() {
		return iuhfCsyx.inventorySingleTagResponseInfo();
	}

	@Override
	public void setInventoryCallback(IUHFInventoryCallback paramIRFIDCallback) {
		iuhfCsyx.setInventoryCallback(paramIRFIDCallback);
	}

	@Override
	public boolean setInventoryMessageMode() {
		return iuhfCsyx.setInventoryMessageMode();
	}

	/***
	 * 验证的信息
	 */
	public static  class  SingleTagResponseInfo{

		/***
		 * 单步标签的数据
		 */
		private String   hexTagResponse;

		/**
		 * 单步标签的随机数
		 */
		private String   hexChallenge;

		/**
		 * 标签TID短编码
		 */
		private String  hexTagsShortenedTID;

		/**
		 * Full tag record delivered together with the three hex strings above.
		 */
		private UHFTAGInfo uhftagInfo;

		/**
		 * 单步标签的数据
		 */
		public String getHexTagResponse() {
			return hexTagResponse;
		}

		/**
		 * 单步标签的随机数
		 */
		public String getHexChallenge() {
			return hexChallenge;
		}

		/**
		 * 标签TID短编码
		 */
		public String getHexTagsShortenedTID() {
			return hexTagsShortenedTID;
		}

		public UHFTAGInfo getUhftagInfo() {
			return uhftagInfo;
		}

		/**
		 * 单步标签的数据
		 */
		public void setHexTagResponse(String hexTagResponse) {
			this.hexTagResponse = hexTagResponse;
		}

		/**
		 * 单步标签的随机数
		 */
		public void setHexChallenge(String hexChallenge) {
			this.hexChallenge = hexChallenge;
		}

		/**
		 * 标签TID短编码
		 * @param hexTagsShortenedTID
		 */
		public void setHexTagsShortenedTID(String hexTagsShortenedTID) {
			this.hexTagsShortenedTID = hexTagsShortenedTID;
		}

		public void setUhftagInfo(UHFTAGInfo uhftagInfo) {
			this.uhftagInfo = uhftagInfo;
		}
	}

	/**
	 * 超高频单步认证
	 */
	public interface IUHFInventoryCallback{

		public void callback(SingleTagResponseInfo singleTagResponseInfo);
	}
}
