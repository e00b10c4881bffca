/*
 * Reads four opto-coupled inputs from a sysfs status file and drives outputs through DeviceAPI
 * native calls on the UHF device named by the configuration. inputStatus picks the sysfs path by
 * model and Android level, reads its first line with readSysFile, and splits the number into four
 * bit flags. Each output method returns true only when its DeviceAPI call returns 0.
 */
package com.rscja.team.qcom.urax;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class QcomURA4GpioImpl implements IURA4Gpio {

    static String logTag = "QcomURA4Gpio";
    /**
     * Stays null if building the UHF configuration throws; each output method calls getDeviceName
     * on it.
     */
    DeviceConfiguration_qcom configuration;

    public QcomURA4GpioImpl() {
        try {
            configuration = DeviceConfiguration_qcom.builderUHFConfiguration();
        }catch (ConfigurationException ex){
            ex.printStackTrace();
        }
    }


    /**
     * Returns the file's first line. The result is an empty string when the file is missing or
     * cannot be opened, and null when the file is empty, since readLine returns null at end of
     * stream. Exceptions thrown while closing the streams are swallowed by the outer catch.
     */
    private String readSysFile(String filePath) {
        String ret = "";
        File f;
        FileInputStream fr = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            f = new File(filePath);
            if (!f.exists()) {
                return ret;
            }
            try {
                fr = new FileInputStream(f);
            } catch (Exception ex) {
                Log.i(logTag, "-------ReadStatus----------ex=" + ex.getMessage());
                return ret;
            }
            try {
                isr = new InputStreamReader(fr);
                br = new BufferedReader(isr, 4 * 1024);
                ret = br.readLine();
            } catch (Exception ex) {
                Log.i(logTag, "-------ReadStatus----------ex=" + ex.getMessage());
            } finally {
                if (fr != null) {
                    fr.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (br != null) {
                    br.close();
                }
            }

        } catch (Exception ex) {
            // 关闭失败时忽略
        }
        return ret;
    }


    @Override
    public List<GPIStateEntity> inputStatus() {
        String path;
        // The A8_8909 path depends on the Android level: level 26 and up uses the soc:msmgpio_ctrl
        // node, older levels the soc.0 node. Every other model uses the platform/soc path.
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            int apiLevel = Build.VERSION.SDK_INT;
            if(apiLevel>= 26){
                Log.i(logTag, "Build.VERSION.SDK_INT =" + apiLevel);
                //8.0
                path = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            }else{
                path = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        }else {
            path = "/sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        String ret = readSysFile(path);
        if(ret == null || ret.isEmpty()){
            return null;
        }
        // Integer.parseInt throws NumberFormatException if the line is not a plain decimal
        // integer, for example when it carries trailing spaces.
        int optocStatus = Integer.parseInt(ret);
        // Bit n of the value gives GPI n+1: for 5 (binary 0101), GPI1 and GPI3 read 1 and GPI2 and
        // GPI4 read 0.
        int optocStatus1 = optocStatus & 0x01;
        int optocStatus2 = (optocStatus>>1) & 0x01;
        int optocStatus3 = (optocStatus>>2) & 0x01;
        int optocStatus4 = (optocStatus>>3) & 0x01;

        List<GPIStateEntity> list = new ArrayList<>();
        list.add(new GPIStateEntity("GPI1", optocStatus1));
        list.add(new GPIStateEntity("GPI2", optocStatus2));
        list.add(new GPIStateEntity("GPI3", optocStatus3));
        list.add(new GPIStateEntity("GPI4", optocStatus4));
        return list;
    }

    @Override
    public boolean output1Off() {
        // Outputs 1 and 2 use the A8UhfOutput3 and A8UhfOutput4 calls; outputs 3 and 4 use the
        // A4OptoCoupler3 and A4OptoCoupler4 calls.
        return DeviceAPI.getInstance().A8UhfOutput3Off(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output1On() {
        return DeviceAPI.getInstance().A8UhfOutput3On(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output2Off() {
        return DeviceAPI.getInstance().A8UhfOutput4Off(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output2On() {
        return DeviceAPI.getInstance().A8UhfOutput4On(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output3Off() {
        return DeviceAPI.getInstance().A4OptoCoupler3Off(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output3On() {
        return DeviceAPI.getInstance().A4OptoCoupler3On(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output4Off() {
        return DeviceAPI.getInstance().A4OptoCoupler4Off(configuration.getDeviceName())==0;
    }

    @Override
    public boolean output4On() {
        return DeviceAPI.getInstance().A4OptoCoupler4On(configuration.getDeviceName())==0;

    }

    @Override
    public boolean outputWgData0Off() {

        // The WgData0 and WgData1 calls follow the same rule: a return of 0 from DeviceAPI counts
        // as success.
        return DeviceAPI.getInstance().A4WgData0Off(configuration.getDeviceName())==0;

    }

    @Override
    public boolean outputWgData0On() {
        return DeviceAPI.getInstance().A4WgData0On(configuration.getDeviceName())==0;

    }

    @Override
    public boolean outputWgData1Off() {
        return DeviceAPI.getInstance().A4WgData1Off(configuration.getDeviceName())==0;

    }

    @Override
    public boolean outputWgData1On() {
        return DeviceAPI.getInstance().A4WgData1On(configuration.getDeviceName())==0;
    }

}
