/*
 * Switches the reader's buzzer, four antenna LEDs, scan LED and work LED by writing "1" (on) or
 * "0" (off) to sysfs files through FileUtility.WriteFile. Each method is a single independent
 * write with no shared state, and the write result is not checked or returned.
 */
package com.rscja.team.qcom.urax;

import com.rscja.utility.FileUtility;

import java.io.File;

public class UraDeviceControl implements IURAxDevice{
	final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz"; 
	final String led4Path = "/sys/devices/platform/misc_power_en/uhf_led4";                    //LED4
	final String led3Path =  "/sys/devices/platform/misc_power_en/uhf_led3"; 	               //LED3
	final String led2Path =  "/sys/devices/platform/misc_power_en/uhf_led2"; 	               //LED2
	final String led1Path =  "/sys/devices/platform/misc_power_en/uhf_led1"; 	               //LED1

	final String scanLedPath =  "/sys/devices/platform/misc_power_en/led_read";            //扫描灯
	final String workLedPath = "/sys/devices/platform/misc_power_en/led_snifff";             //工作指示灯
	
	private String TAG = "RKURAxDevice";

	@Override
	public void antLedSwitch(int antIndex, boolean on) {

		 String value =  on?"1":"0";
		// Antenna numbers map to LED files in reverse: antIndex 1 writes uhf_led4 and 4 writes
		// uhf_led1. For example, antLedSwitch(2, true) writes "1" to uhf_led3. Any index outside
		// 1..4 writes nothing.
		switch (antIndex){
			case 1:
				FileUtility.WriteFile(new File(led4Path), value, false);
				break;
			case 2:
				FileUtility.WriteFile(new File(led3Path), value, false);
				break;
			case 3:
				FileUtility.WriteFile(new File(led2Path), value, false);
				break;
			case 4:
				FileUtility.WriteFile(new File(led1Path), value, false);
				break;	
		}
	}


	@Override
	public void closeBuzzer() {
		// The buzzer stays in whatever state was last written until the matching open or close
		// call writes again.
		FileUtility.WriteFile(new File(buzzerPath), "0", false);
		
	}

	@Override
	public void closeScanLed() {
		FileUtility.WriteFile(new File(scanLedPath), "0", false);
		
	}

	@Override
	public void closeWorkLed() {
		FileUtility.WriteFile(new File(workLedPath), "0", false);
		
	}
	@Override
	public void openBuzzer() {
		FileUtility.WriteFile(new File(buzzerPath), "1", false);
	}

	@Override
	public void openScanLed() {
		FileUtility.WriteFile(new File(scanLedPath), "1", false);
	}

	@Override
	public void openWorkLed() {
		FileUtility.WriteFile(new File(workLedPath), "1", false);
	}

}
