/*
 * Reads four digital input ports and drives four output ports plus the wgData0 and wgData1 GPIO
 * lines, all through sysfs files. An input is read as the first line of its file and parsed as an
 * int. An output is set by writing "1" or "0", and the method returns FileUtility.WriteFile's
 * boolean result. All paths are final fields, so calls share no mutable state and can be made in
 * any order.
 */
package com.rscja.team.qcom.urax;

import android.util.Log;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.utility.FileUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UraGpio implements IURA4Gpio{
	String tag = "RKURA4Gpio";

	/**
	 * Returns "" when the file does not exist or reading throws (the exception is logged), and
	 * null when the file is empty, because readLine returns null at end of stream. Callers must
	 * handle both cases.
	 */
	private String readFirstLine(String path) {
		File f = null;
		FileInputStream fr = null;
		InputStreamReader inr = null;
		BufferedReader br = null;
		String value = "";
		try {
			f = new File(path);
			if (f != null && f.exists()) {
				fr = new FileInputStream(f);
				inr = new InputStreamReader(fr);
				br = new BufferedReader(inr, 1024*4);
				// Only the first line is used, without its line terminator: a file holding "1\n"
				// yields "1".
				value = br.readLine();
			}
		} catch (Exception e) {
			Log.i(tag, "-------ReadStatus----------ex=" + e.getMessage());

		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
				if (inr != null) {
					inr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e2) {
			}
		}
		return value;
	}

	/**
	 * Reads the four input ports and reports them as GPI1..GPI4. A port value that is not a number
	 * makes the whole call return null instead of a partial list.
	 */
	@Override
	public List<GPIStateEntity> inputStatus() {
		try {
			// /misc_power_en/uhf_input_port1  /misc_power_en/uhf_input_port2  /misc_power_en/uhf_input_port3  /misc_power_en/uhf_input_port4 
			String status_1 = readFirstLine(inputPort1Path);
			String status_2 = readFirstLine(inputPort2Path);
			String status_3 = readFirstLine(inputPort3Path);
			String status_4 = readFirstLine(inputPort4Path);

			int gpio_state_1;
			int gpio_state_2;
			int gpio_state_3;
			int gpio_state_4;

			// A missing, unreadable or empty port counts as 0 rather than failing. For example,
			// "1" gives 1 and "" gives 0, but " 1" with a leading space makes parseInt throw, so
			// the catch below returns null.
			if (status_1 == null || status_1.isEmpty())
				gpio_state_1 = 0;
			else
				gpio_state_1 = Integer.parseInt(status_1);
					
			if (status_2 == null || status_2.isEmpty())
				gpio_state_2 = 0;
			else
				gpio_state_2 = Integer.parseInt(status_2);
					
			if (status_3 == null || status_3.isEmpty())
				gpio_state_3 = 0;
			else
				gpio_state_3 = Integer.parseInt(status_3);
					
			if (status_4 == null || status_4.isEmpty())
				gpio_state_4 = 0;
			else
				gpio_state_4 = Integer.parseInt(status_4);
				
				
			List<GPIStateEntity> gpi_list = new ArrayList<GPIStateEntity>();

			// Entries appear in port order 1 to 4.
			gpi_list.add(new GPIStateEntity("GPI1", gpio_state_1));
			gpi_list.add(new GPIStateEntity("GPI2", gpio_state_2));
			gpi_list.add(new GPIStateEntity("GPI3", gpio_state_3));
			gpi_list.add(new GPIStateEntity("GPI4", gpio_state_4));

			return gpi_list;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Each output port is switched on with "1" and off with "0". The boolean from each outputN
	 * method reports whether the write succeeded.
	 */
	final String outputPort1Path = "/sys/devices/platform/misc_power_en/uhf_output_port1";
	final String outputPort2Path = "/sys/devices/platform/misc_power_en/uhf_output_port2";
	final String outputPort3Path = "/sys/devices/platform/misc_power_en/uhf_output_port3";
	final String outputPort4Path = "/sys/devices/platform/misc_power_en/uhf_output_port4";

	/**
	 * Standard Linux sysfs GPIO value files for pins 88 and 89, written with "1" or "0" like the
	 * other outputs.
	 */
	final  String  wgData0Path =  "/sys/class/gpio/gpio88/value";
	
	final  String  wgData1Path =  "/sys/class/gpio/gpio89/value";

	@Override
	public boolean output1Off() {
		 return FileUtility.WriteFile(new File(outputPort1Path), "0", false);
	}

	@Override
	public boolean output1On() {
		return FileUtility.WriteFile(new File(outputPort1Path), "1", false);
	}


	@Override
	public boolean output2Off() {
		return FileUtility.WriteFile(new File(outputPort2Path), "0", false);
	}

	@Override
	public boolean output2On() {
		return FileUtility.WriteFile(new File(outputPort2Path), "1", false);
	}

	@Override
	public boolean output3Off() {
		return FileUtility.WriteFile(new File(outputPort3Path), "0", false);
	}

	@Override
	public boolean output3On() {
		return FileUtility.WriteFile(new File(outputPort3Path), "1", false);
	}

	@Override
	public boolean  output4Off() {
		return FileUtility.WriteFile(new File(outputPort4Path), "0", false);
	}

	@Override
	public boolean output4On() {
		return FileUtility.WriteFile(new File(outputPort4Path), "1", false);
	}



	@Override
	public boolean outputWgData0Off() {
		return FileUtility.WriteFile(new File(wgData0Path), "0", false);
	}

	@Override
	public boolean outputWgData0On() {

		return FileUtility.WriteFile(new File(wgData0Path), "1", false);
	}

	@Override
	public boolean outputWgData1Off() {
		return FileUtility.WriteFile(new File(wgData1Path), "0", false);
	}

	@Override
	public boolean outputWgData1On() {
		return FileUtility.WriteFile(new File(wgData1Path), "1", false);
	}
	

	/**
	 * These paths are declared after inputStatus, but Java runs field initializers before any
	 * method can run, so they are always set when read.
	 */
	final String inputPort1Path = "/sys/devices/platform/misc_power_en/uhf_input_port1";
	final String inputPort2Path ="/sys/devices/platform/misc_power_en/uhf_input_port2";
	final String inputPort3Path ="/sys/devices/platform/misc_power_en/uhf_input_port3";
	final String inputPort4Path ="/sys/devices/platform/misc_power_en/uhf_input_port4";



}
