/*
 * Routes each parsed frame by its command code. Frames with code 225 (tag data) go onto the tag
 * queue. Frames with code 230 (key events) pass their first data byte to the key callback when one
 * is set. All other frames join the shared frame list. Tag frames get no rawFrame copy because
 * shouldCache rejects code 225.
 */
package com.rscja.team.qcom.protocol;

import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class UhfBleProtocolParser extends UhfFrameParser {

	private String logTag4 = "UHFBleProtocolParseUtils";

	private KeyEventCallback keyEventCallback = null;

	private boolean enabled = false;
	
	public UhfBleProtocolParser() {
	}

	public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
		this.keyEventCallback = keyEventCallback;
	}

	@Override
	public void handleFrame(Frame f) {
		if(f.cmd == 225){ // 标签数据
			tagQueue.offer(f);
			if(LogUtility_qcom.isDebug())LogUtility_qcom.myLogInfo(logTag4, "tagCmdList 增加标签数据 data=" + StringUtility.bytes2HexString(f.data));
		}else if (f.cmd == 230) { // 按键事件
			if (keyEventCallback != null) {
				keyEventCallback.onKeyDown(f.data[0]);
			}
		}else {
			addFrame(f);
		}
	}
	

	@Override
	public boolean shouldCache(Frame f) {
		return (f.cmd != 225);
	}



    public void setEnabled(boolean enable) {
		this.enabled = enable;
	}
}
