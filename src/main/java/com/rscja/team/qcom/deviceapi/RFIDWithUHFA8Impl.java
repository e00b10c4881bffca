/*
 * Drives a UHF RFID reader through a lazily created singleton. Most reader operations are handed
 * to the UART reader base class, and init, free and the antenna get/set calls are synchronized on
 * the instance so they do not overlap. Digital inputs come from one integer read from a sysfs
 * status file, chosen by device model and API level. The two outputs are switched through native
 * DeviceAPI calls keyed by the configured device name, where a return of 0 means success.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA8;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RFIDWithUHFA8Impl extends AndroidUartUhfReaderBase implements IRFIDWithUHFA8 {

    /**
     * Created by the first getInstance call and shared afterwards; if the constructor throws
     * ConfigurationException it stays null and the next call tries again.
     */
    private static RFIDWithUHFA8Impl instance;
    private static String TAG3 = "DeviceAPI_RFIDWithUHFA8";

    protected RFIDWithUHFA8Impl() throws ConfigurationException {
        super();
    }

    /**
     * Both null checks run inside the same class lock, so every call takes the lock and at most
     * one instance is ever created.
     */
    public static RFIDWithUHFA8Impl getInstance() throws ConfigurationException {
        synchronized (RFIDWithUHFA8Impl.class) {
            if(instance==null){
                synchronized (RFIDWithUHFA8Impl.class) {
                    if(instance==null){
                        instance= new RFIDWithUHFA8Impl();
                    }
                }
            }
        }
        return instance;
    }


    /**
     * 各天线工作时间
     * @param antennaEnum 天线
     * @return 天线工作时间
     */
    public int readAntennaWorkTime(AntennaEnum antennaEnum) {
        return super.getAntennaWorkTime(antennaEnum);
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum antennaEnum, int time) {
        return super.setAntennaWorkTime(antennaEnum, time);
    }

    /**
     * Synchronized on the singleton, like setANT, init and free, so these calls from different
     * threads run one at a time.
     */
    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }


    @Override
    public synchronized boolean setANT(List<AntennaState> ant) {
        return super.setANT(ant);
    }

    @Override
    public synchronized boolean init() {
        return super.init();
    }

    @Override
    public synchronized boolean free() {
        return super.free();
    }

    @Override
    public void buzzer() {
        super.buzzer();
    }


    @Override
    public void led() {
        super.led();
    }


    @Override
    public List<GPIStateEntity> inputStatus() {
        // The sysfs path depends on model and API level. For A8_8909, API 26 and up use the
        // soc:msmgpio_ctrl path, older ones the soc.0 path; other models use the platform/soc path.
        String stautsPath = "";
        if(DeviceConfiguration_qcom.getModel().equals(DeviceConfiguration_qcom.A8_8909)){
            int api =Build.VERSION.SDK_INT;
            if(api>=26){
                Log.i(TAG3, "Build.VERSION.SDK_INT ="+api);
                stautsPath = "/sys/devices/soc/soc:msmgpio_ctrl/optoc_status";
            }else{
                stautsPath = "/sys/devices/soc.0/msmgpio_ctrl.71/optoc_status";
            }
        }else{
            stautsPath = "/sys/devices/platform/soc/soc:msmgpio_ctrl/optoc_status";
        }
        // readFileLine yields an empty string when the file cannot be opened or read, and null
        // when the file is empty, so both cases return null here instead of a state list.
        String statusStr = readFileLine(stautsPath);
        if(statusStr==null || statusStr.isEmpty()){
            return null;
        }
        // The line must hold only a decimal integer for parseInt to succeed.
        int status = Integer.parseInt(statusStr);
        // Bit 0 is GPI3 and bit 1 is GPI4; for example a status of 2 gives GPI3 = 0 and GPI4 = 1,
        // and any higher bits are ignored.
        int gpi3Status = ((status)&0x01);
        int gpi4Status = ((status>>1)&0x01);

        int[] mStatus = new int[]{gpi3Status,gpi4Status};
        List<GPIStateEntity> ts = new ArrayList<>();
        GPIStateEntity entity1 = new GPIStateEntity("GPI3", mStatus[0]);
        ts.add(entity1);

        GPIStateEntity entity2 = new GPIStateEntity("GPI4", mStatus[1]);
        ts.add(entity2);

        return ts;
    }



    @Override
    public void successNotify() {
        super.successNotify();
    }


    @Override
    public boolean output3Off() {
        // True only when the native call returns 0; the same holds for the other three output
        // methods.
        return DeviceAPI.getInstance().A8UhfOutput3Off(deviceConfiguration.getDeviceName()) == 0;
    }

    @Override
    public boolean output3On() {
        return DeviceAPI.getInstance().A8UhfOutput3On(deviceConfiguration.getDeviceName()) == 0;
    }

    @Override
    public boolean output4Off() {
        return DeviceAPI.getInstance().A8UhfOutput4Off(deviceConfiguration.getDeviceName()) == 0;
    }

    @Override
    public boolean output4On() {
        return DeviceAPI.getInstance().A8UhfOutput4On(deviceConfiguration.getDeviceName()) == 0;
    }


    /**
     * Returns the first line of the file without its line terminator, an empty string if opening
     * or reading throws (the exception is logged), or null when the file has no lines; errors
     * while closing are swallowed.
     */
    private static String readFileLine(String url) {
        FileInputStream fs = null;
        InputStreamReader rs = null;
        BufferedReader br = null;
        String result = "";
        try {
            Log.i(TAG3, "ReadStatus path="+url);
            File localFile = new File(url);
            fs = new FileInputStream(localFile);
            rs = new InputStreamReader(fs);
            br = new BufferedReader(rs, 1024 * 4);
            result = br.readLine();
        } catch (Exception ex) {
            Log.i(TAG3, "ReadStatus ex="+ex.getMessage());
        } finally {
            try {
                if (null != fs) {
                    fs.close();
                }
                if (null != rs) {
                    rs.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (Exception exx) {

            }
        }
        return result;
    }


}
