/*
 * Switches module power and GPIO levels by routing each call to the DeviceAPI of the device team,
 * and reports success when that call returns zero.
 */
package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

/**
 * The device's modules as its system powers them (setPowerOnBySystem), and its GPIO lines.
 */
public class Module {

    private static Module single = null;

    private Module() {
    }

    public static synchronized Module getInstance() throws ConfigurationException {
        if (single == null) {
            single = new Module();
        }
        return single;
    }

    /**
     * Calls getDeviceInfo on each use, so every power or GPIO call reads the model property
     * afresh.
     */
    private static boolean isMtk() {
        return CWDeviceInfo.getDeviceInfo().getTeam() == 1;
    }

    public boolean powerOn(Context context, int module) {
        // Any nonzero code from DeviceAPI becomes false, e.g. -1 and 1 both read as failure.
        return (isMtk() ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().ModulePowerOn(module)
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().ModulePowerOn(module)) == 0;
    }

    public boolean powerOff(Context context, int module) {
        return (isMtk() ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().ModulePowerOff(module)
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().ModulePowerOff(module)) == 0;
    }

    /**
     * high chooses the level driven on the line; the result follows the same zero-means-success
     * rule.
     */
    public boolean ioctl_gpio(int gpio, boolean high) {
        return (isMtk() ? com.rscja.team.mtk.deviceapi.DeviceAPI.getInstance().ioctl_gpio(gpio, high)
                : com.rscja.team.qcom.deviceapi.DeviceAPI.getInstance().ioctl_gpio(gpio, high)) == 0;
    }
}
