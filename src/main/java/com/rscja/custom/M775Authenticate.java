/*
 * Adds tag authentication to the inherited UHF UART reader, with a platform implementation of
 * IM775Authenticate doing all the work and this class forwarding each call to it. The private
 * constructor picks M775Authenticate_qcom for team code 2 or M775Authenticate_mtk for team code 1
 * and stores it in a static field. It also registers that delegate with the inherited reader
 * through setIUHFOfAndroidUart. Results arrive either as an AuthenticateInfo returned directly or
 * through an IUHFInventoryCallback registered with setInventoryCallback.
 */
package com.rscja.custom;

import com.rscja.CWDeviceInfo;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.mtk.custom.M775Authenticate_mtk;
import com.rscja.team.qcom.custom.M775Authenticate_qcom;

public class M775Authenticate extends RFIDWithUHFUART  implements IM775Authenticate{
    /**
     * Static, even though only the private constructor assigns it, so it holds the delegate of the
     * single instance.
     */
    private  static IM775Authenticate im775Authenticate;

	private M775Authenticate()throws ConfigurationException{
		if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
			im775Authenticate =  M775Authenticate_qcom.getInstance();
		} else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
			im775Authenticate = M775Authenticate_mtk.getInstance();
		}
		// Registering the same object means the inherited reader operations and the authentication
		// calls both work through one delegate.
		setIUHFOfAndroidUart(im775Authenticate);
	}
	
	private static M775Authenticate single;

	/***
	 * 一个单例
	 */
	public static synchronized M775Authenticate getInstance(){
		// If the constructor throws ConfigurationException, the stack trace is printed, single
		// stays null and null is returned; the next call tries construction again.
		if(single==null){
			synchronized (M775Authenticate.class) {
				if(single==null){
					try {
						single = new M775Authenticate();
					}catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return single;
	}

    /**
     *
     * @param scope       0: Reserved memory
     *                    1: EPC memory
     *                    2: TID memory
     *                    3: User memory
     * @param offset  起始地址（word） <br>如果scope=0密码起始为0， 如果scope=1 EPC 起始为2，TID和USER起始为0
     * @param len 期望读出的word个数，0为读出全部（这个仅用在EPC区，取EPC），非0为读出的实际个数<br>
     *                      例如读取reserved区的密码，len=2；<br>
     *                      如果Scope=1，则offset>=2<br>
     * @param key 读Reserved区密码需要密码，其余的参数null<br>
     */
    @Override
    public  AuthenticateInfo UHFAuthenticate(int scope,int offset,int len,String key) {
        // The argument rules in the javadoc, such as an offset of at least 2 for EPC or a key for
        // the Reserved area, are not enforced here; the values go to the delegate as given.
        return im775Authenticate.UHFAuthenticate(scope, offset, len, key);
    }

    @Override
    public void setInventoryCallback(IUHFInventoryCallback paramIRFIDCallback){
        im775Authenticate.setInventoryCallback(paramIRFIDCallback);
    }

    @Override
    public boolean setInventoryMessageMode(){
        return im775Authenticate.setInventoryMessageMode();
    }

    @Override
    public AuthenticateInfo UHFAuthenticate() {
        // Overload with no scope, offset, length or key; the delegate decides what it reads.
        return im775Authenticate.UHFAuthenticate();
    }

    /***
     * 验证的信息
     */
    public static  class  AuthenticateInfo{

        /** 认证标签返回信息 */
        String hexTagResponse ;
        /** 标签TID短编码 */
        String hexTagsShortenedTID ;
        /** 认证随机数 */
        String hexChallenge;
        /**
         * Full tag record attached to the authentication result, alongside the three hex strings.
         */
        private UHFTAGInfo uhftagInfo;

        public String getHexChallenge() {
            return hexChallenge;
        }

        public String getHexTagResponse() {
            return hexTagResponse;
        }

        public String getHexTagsShortenedTID() {
            return hexTagsShortenedTID;
        }

        public void setHexChallenge(String hexChallenge) {
            this.hexChallenge = hexChallenge;
        }

        public void setHexTagResponse(String hexTagResponse) {
            this.hexTagResponse = hexTagResponse;
        }

        public void setHexTagsShortenedTID(String hexTagsShortenedTID) {
            this.hexTagsShortenedTID = hexTagsShortenedTID;
        }

        public UHFTAGInfo getUhftagInfo() {
            return uhftagInfo;
        }

        public void setUhftagInfo(UHFTAGInfo uhftagInfo) {
            this.uhftagInfo = uhftagInfo;
        }
    }

    /**
     * Receives one AuthenticateInfo per call; it is registered through setInventoryCallback.
     */
    public interface IUHFInventoryCallback {

        public void callback(AuthenticateInfo authenticateInfo);
    }

}
