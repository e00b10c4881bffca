/*
 * Abstract USB reader that adds a key-event callback and a send-and-receive call with an option to
 * clear buffered replies.
 */
package com.rscja.team.qcom.usb;

import com.rscja.deviceapi.interfaces.KeyEventCallback;

public abstract class UsbReaderBase extends UsbBase_qcom {
	public abstract void setKeyEventCallback(KeyEventCallback keyEventCallback);

	public abstract byte[] sendAndReceive(byte[] data, boolean clean);

}
