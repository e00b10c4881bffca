/*
 * Drives one blue scanner LED through two sysfs files under scan_led. When the single instance is
 * built it writes the text "mode" to the trigger node and then turns the LED off. on and off write
 * "255" or "0" to the brightness node and record the state in the Led holder. getScanLed creates
 * the instance lazily under a class lock and returns that same object on every later call.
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

public class C6000_6762_ScanLed_mtk extends ScanLed {
    private static String TAG = "CW_C6000_6762_ScanLed";

    private final static String LED_BRIGHTNESS_PATH_S = "/sys/class/leds/scan_led/brightness";
    private final static String LED_Mode_PATH_S = "/sys/class/leds/scan_led/trigger";

    private static C6000_6762_ScanLed_mtk scanLed;

    /**
     * scan_led节点
     */
    private Led scan_led = new Led(Color.BLUE, LED_BRIGHTNESS_PATH_S, LED_Mode_PATH_S);

    private C6000_6762_ScanLed_mtk() {
        // The trigger node is written before the brightness node, leaving the LED in a known off
        // state after construction.
        setLedMode(scan_led);
        off();
    }

    public static C6000_6762_ScanLed_mtk getScanLed() {
        if (scanLed == null)
            synchronized (C6000_6762_ScanLed_mtk.class) {
                if (scanLed == null)
                    scanLed = new C6000_6762_ScanLed_mtk();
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
     * FileWriter opens the node and replaces its content, and the text is pushed to the node only
     * when close flushes the buffer; any IOException is logged and turned into false.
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
     * Holds the sysfs paths and last requested state for one LED; only the paths and isOn are read
     * in this class.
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
        // isOn becomes false even when writeFile returns false, so it records the last request,
        // not confirmed hardware state.
        writeFile(scan_led.getNodePath(), "0");
        scan_led.setIsOn(false);
    }

    @Override
    public void on() {
        LogUtility_mtk.myLogInfo(TAG, "on()");
        // 255 is written as the on value for this brightness node, the counterpart of "0" in off.
        writeFile(scan_led.getNodePath(), "255");
        scan_led.setIsOn(true);
    }

}
