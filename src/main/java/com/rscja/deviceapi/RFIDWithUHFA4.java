package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithUHFA4;
import com.rscja.team.qcom.deviceapi.RFIDWithUHFA8Qcom;

import java.util.List;

/**
 * UHF本身带有多个外部输入/输出通道，可以根据输入通道感应状态来控制输出通道
 */
public class RFIDWithUHFA4 extends RFIDWithUHFAxBase implements IRFIDWithUHFA4 {

    /**
     * The tag reads A8 although this class is RFIDWithUHFA4.
     */
    private static String TAG = "DeviceAPI_RFIDWithUHFA8";

    protected RFIDWithUHFA4() throws ConfigurationException {
        // Only team 2 has a backend. Elsewhere irfidWithUHFA4 stays null, and the base class is
        // given null as well.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            irfidWithUHFA4 = RFIDWithUHFA8Qcom.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            // no implementation for this team
        }
        setIRFIDWithUHFAxBase(irfidWithUHFA4);
    }

    /**
     * get instance of RFIDWithUHFA4
     *
     * @throws ConfigurationException
     */
    public static synchronized RFIDWithUHFA4 getInstance() throws ConfigurationException {
        // The method is synchronized on the class, so the nested lock repeats a guard already
        // held.
        if (single == null) {
            synchronized (RFIDWithUHFA4.class) {
                if (single == null) {
                    single = new RFIDWithUHFA4();
                }
            }
        }
        return single;
    }


    /**
     * single instance.
     */
    private static RFIDWithUHFA4 single;

    private static IRFIDWithUHFA4 irfidWithUHFA4;


    /**
     * 控制蜂鸣器
     *
     * @param buzzCount  蜂鸣器鸣叫次数
     * @param onTiming   蜂鸣器开时间
     * @param offTiming  蜂鸣器关时间
     */
    public void buzzer(int buzzCount, int onTiming, int offTiming) {
        // Unlike the other methods, the buzzer call asks RFIDWithUHFA8Qcom for its instance directly
        // instead of using the stored delegate, so it goes to the Qcom backend whatever the team.
        try {
            RFIDWithUHFA8Qcom.getInstance().buzzer(buzzCount, onTiming, offTiming);
        } catch (ConfigurationException e) {
            // A ConfigurationException is only printed; the caller is not told the buzzer did not
            // sound.
            e.printStackTrace();
        }
    }


    /**
     * 查询输入通道状态
     */
    @Override
    public List<GPIStateEntity> inputStatus() {
        // The result comes straight from the delegate, which is null on teams without a backend.
        return irfidWithUHFA4.inputStatus();
    }


    /**
     * 关闭输出通道1
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output1Off() {
        // Each output channel and Wiegand data pin call forwards to the delegate and returns its
        // result unchanged.
        return irfidWithUHFA4.output1Off();
    }

    /**
     * 打开输出通道1
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output1On() {
        return irfidWithUHFA4.output1On();
    }

    /**
     * 关闭输出通道2
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output2Off() {
        return irfidWithUHFA4.output2Off();
    }

    /**
     * 打开输出通道2
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output2On() {
        return irfidWithUHFA4.output2On();
    }


    /**
     * 关闭输出通道3
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output3Off() {
        return irfidWithUHFA4.output3Off();
    }

    /**
     * 打开输出通道3
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output3On() {
        return irfidWithUHFA4.output3On();
    }

    /**
     * 关闭输出通道4
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output4Off() {
        return irfidWithUHFA4.output4Off();
    }

    /**
     * 打开输出通道4
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean output4On() {
        return irfidWithUHFA4.output4On();
    }

    /**
     * 关闭韦根输出Data0端子
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean outputWgData0Off() {
        // Data0 and Data1 are the two Wiegand output pins and are switched separately, so a caller
        // controls the order in which they change.
        return irfidWithUHFA4.outputWgData0Off();
    }

    /**
     * 打开韦根输出Data0端子
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean outputWgData0On() {
        return irfidWithUHFA4.outputWgData0On();
    }

    /**
     * 关闭韦根输出Data1端子
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean outputWgData1Off() {
        return irfidWithUHFA4.outputWgData1Off();
    }

    /**
     * 打开韦根输出Data1端子
     *
     * @return true 成功, false 失败
     */
    @Override
    public boolean outputWgData1On() {
        return irfidWithUHFA4.outputWgData1On();
    }


}
