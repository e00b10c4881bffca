/*
 * Abstract USB transport for a UHF reader that adds tag retrieval, inventory start and stop, and
 * command exchange for subclasses to implement.
 */
package com.rscja.team.qcom.usb;

import com.rscja.deviceapi.entity.UHFTAGInfo;

public abstract class UsbUhfBase extends UsbBase_qcom {
	
	public abstract UHFTAGInfo getTagInfo();

	public abstract void startInventory();

	public abstract void stopInventory();
	public abstract byte[] sendCommand(byte[] data);
	 public abstract byte[] sendAndReceive(byte[] cmdData, boolean isCleanCache);

	public abstract int sendCommandWithResult(byte[] cmdData, boolean isCleanCache); 

}
