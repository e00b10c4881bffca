/*
 * Controls the blue_scan LED through its sysfs trigger and brightness files for the 6765 model
 * family. Building the one instance first writes "mode" to the trigger file and then switches the
 * LED off. on and off write "255" or "0" to brightness and keep the requested state in a Led
 * holder. getScanLed creates the instance on first use inside a lock on the class and returns it
 * afterwards.
 */
package com.rscja.team.mtk.scanner.led;

import android.graphics.Color;
import android.util.Log;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.mtk.utility.LogUtility_mtk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class C7X_6765_ScanLed_mtk extends ScanLed {
    private static String TAG = "CW_C7X_6765_ScanLed";

    private final static String LED_BRIGHTNESS_PATH_BS = "/sys/class/leds/blue_scan/brightness";
    private final static String LED_Mode_PATH_BS = "/sys/class/leds/blue_scan/trigger";

    private static C7X_6765_ScanLed_mtk scanLed;

    /**
     * scan_led节点
     */
    private Led scan_led = new Led(Color.BLUE, LED_BRIGHTNESS_PATH_BS, LED_Mode_PATH_BS);


    private C7X_6765_ScanLed_mtk() {
        // Trigger first, then brightness 0, so a new instance always starts with the LED off.
        setLedMode(scan_led);
        off();
    }

    public static C7X_6765_ScanLed_mtk getScanLed() {
        if (scanLed == null)
            synchronized (C7X_6765_ScanLed_mtk.class) {
                if (scanLed == null)
                    scanLed = new C7X_6765_ScanLed_mtk();
            }
        return scanLed;
    }

    /**
     * 将 led 的 trigger 节点写为 mode
     */
    static void setLedMode(Led led) {
        if (led.getModePath() != null) {
            writeFile(led.getModePath(), "mode");
        }
    }

    /**
     * Overwrites the file with content; nothing reaches the node until close flushes it, and an
     * IOException is logged and yields false instead of being thrown.
     */
    static boolean writeFile(String filepath, String content) {
        File file = new File(filepath);
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
            Log.d(TAG, "writer: " + content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "write fail");
            return false;
        }
        return true;
    }

    /**
     * Stores one LED's color, node paths and requested on state; color is set but not read in this
     * class.
     */
    private class Led {

        /**
         * led颜色
         */
        private int color;

        /**
         * led 节点（brightness写亮度）的路径
         */
        private String nodePath;
        private String modePath;

        /**
         * 是否开启
         */
        private Boolean isOn;

        public Led(int color, String nodePath, String modePath) {
            this.color = color;
            this.nodePath = nodePath;
            this.modePath = modePath;
            this.isOn = false;
        }

        public int getColor() {
            return color;
        }

        public Boolean getIsOn() {
            return isOn;
        }

        public String getModePath() {
            return modePath;
        }

        public String getNodePath() {
            return nodePath;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setIsOn(Boolean isOn) {
            this.isOn = isOn;
        }

        public void setModePath(String modePath) {
            this.modePath = modePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

    }


    @Override
    public void off() {
        LogUtility_mtk.myLogInfo(TAG, "off()");
        // The state flag changes whatever writeFile returns, so it may differ from the real LED.
        writeFile(scan_led.getNodePath(), "0");
        scan_led.setIsOn(false);
    }

    @Override
    public void on() {
    	LogUtility_mtk.myLogInfo(TAG, "on()");
        // "255" switches the LED on and "0" switches it off; both go to the same brightness path.
        writeFile(scan_led.getNodePath(), "255");
        scan_led.setIsOn(true);
    }

}
