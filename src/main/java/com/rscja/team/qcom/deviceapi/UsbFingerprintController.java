/*
 * Singleton that forwards each USB/UART fingerprint switching call to DeviceAPI together with the
 * current device model.
 */
package com.rscja.team.qcom.deviceapi;

import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

public class UsbFingerprintController implements IUsbFingerprint {
	private static UsbFingerprintController instance = null;


	private UsbFingerprintController() {
	}

	public static UsbFingerprintController getInstance() {
        // The class lock is taken on every call, so the nested check adds nothing beyond ensuring
        // only one instance is created.
        synchronized (UsbFingerprintController.class) {
            if (null == instance) {
                synchronized (UsbFingerprintController.class) {
                    if (null == instance) {
                        instance = new UsbFingerprintController();
                    }
                }
            }
            return instance;
        }
    }
	
	@Override
	public void FingerprintSwitchUart() {
		// Each method passes DeviceConfiguration_qcom.getModel() so that DeviceAPI can act for
		// this device model.
		DeviceAPI.getInstance().FingerprintSwitchUart(DeviceConfiguration_qcom.getModel());
	}

	@Override
	public void FingerprintSwitchUsb() {
		DeviceAPI.getInstance().FingerprintSwitchUsb(DeviceConfiguration_qcom.getModel());
	}

	@Override
	public void UsbToFingerprint() {
		DeviceAPI.getInstance().UsbToFingerprint(DeviceConfiguration_qcom.getModel());
	}

	@Override
	public void UsbToHost() {
		DeviceAPI.getInstance().UsbToHost(DeviceConfiguration_qcom.getModel());
	}
}
