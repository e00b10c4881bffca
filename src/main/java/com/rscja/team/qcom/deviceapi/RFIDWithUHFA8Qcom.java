/*
 * Exposes one shared reader instance that adds GPIO, Wiegand data-line and buzzer control to the
 * Android-UART reader base class. Each input or output call goes to an IURA4Gpio implementation
 * that getGpio builds on first use. The implementation is chosen by the device platform and kept
 * for later calls. Init, free, LED, notify and antenna calls pass straight to the base class, some
 * under the instance lock.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.SystemClock;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.team.qcom.urax.IURA4Gpio;
import com.rscja.team.qcom.urax.QcomURA4GpioImpl;
import com.rscja.team.qcom.urax.UraGpio;

import java.util.List;

public class RFIDWithUHFA8Qcom extends AndroidUartUhfReaderBase implements IRFIDWithUHFA4,IUHFOfAndroidUart {
    private static String TAG = "DeviceAPI_RFIDWithUHFA8";
    private static RFIDWithUHFA8Qcom instance5;
    private IURA4Gpio gpio = null;

    protected RFIDWithUHFA8Qcom() throws ConfigurationException{}

    /**
     * The whole check runs while holding the class lock, so the field is assigned at most once. If
     * the constructor throws, the field stays null and the next call tries again.
     */
    public static RFIDWithUHFA8Qcom getInstance() throws ConfigurationException {
        synchronized (RFIDWithUHFA8Qcom.class) {
            if (instance5 == null) {
                synchronized (RFIDWithUHFA8Qcom.class) {
                    if (instance5 == null) {
                        instance5 = new RFIDWithUHFA8Qcom();
                    }
                }
            }
            return instance5;
        }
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
    public boolean outputWgData0On() {
        return getGpio().outputWgData0On();
    }

    @Override
    public boolean outputWgData0Off() {
        return getGpio().outputWgData0Off();
    }

    @Override
    public boolean  outputWgData1On() {
        return getGpio().outputWgData1On();
    }

    @Override
    public boolean outputWgData1Off() {
        return getGpio().outputWgData1Off();
    }

    @Override
    public boolean  output1On() {
        return getGpio().output1On();
    }

    @Override
    public boolean  output1Off() {
        return getGpio().output1Off();
    }

    @Override
    public boolean output2On() {
        return getGpio().output2On();
    }

    @Override
    public boolean output2Off() {
        return getGpio().output2Off();
    }

    @Override
    public boolean output3On() {
        return getGpio().output3On();
    }

    @Override
    public boolean output3Off() {
        return getGpio().output3Off();
    }

    @Override
    public boolean output4On() {
        return getGpio().output4On();
    }

    @Override
    public boolean output4Off() {
        return getGpio().output4Off();
    }

    @Override
    public List<GPIStateEntity> inputStatus() {
        return getGpio().inputStatus();
    }

    /**
     * 获取gpio单例对象
     */
    protected IURA4Gpio getGpio() {
        // Built on the first GPIO call: UraGpio when the platform string equals "rockchip",
        // otherwise QcomURA4GpioImpl. The same object then serves every later call.
        if (gpio == null) {
            if (DeviceConfiguration_qcom.getPlatform().equals("rockchip")) {
                gpio = new UraGpio();
            } else {
                gpio = new QcomURA4GpioImpl();
            }
        }
        return gpio;
    }

    @Override
    public void buzzer() {
        super.buzzer();
    }

    /** The buzzer sounds count times, on for onTime ms and then off for offTime ms; the call returns when done. */
    public void buzzer(int count, int onTime, int offTime) {
        // Blocks the caller for count times (onTime + offTime). For example, count 3 with 100 and
        // 50 takes about 450 ms, and a count of 0 or less sounds nothing.
        for (int i = 0; i < count; i++) {
            getUhfDevice().openBuzzer();
            SystemClock.sleep(onTime);
            getUhfDevice().closeBuzzer();
            SystemClock.sleep(offTime);
        }
    }

    @Override
    public void led() {
        super.led();
    }

    @Override
    public void successNotify() {
        super.successNotify();
    }

    @Override
    public synchronized List<AntennaState> getANT() {
        return super.getANT();
    }

    @Override
    public synchronized boolean setANT(List<AntennaState> antennaStateList) {
        return super.setANT(antennaStateList);
    }

    @Override
    public int getAntennaWorkTime(AntennaEnum ae) {
        return super.getAntennaWorkTime(ae);
    }

    @Override
    public boolean setAntennaWorkTime(AntennaEnum ae, int time) {
        return super.setAntennaWorkTime(ae, time);
    }
}
