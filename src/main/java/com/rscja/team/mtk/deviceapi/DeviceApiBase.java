package com.rscja.team.mtk.deviceapi;

import com.rscja.team.qcom.deviceapi.PowerDevice;

/** The mtk modules' base: tracks the power state as the qcom PowerDevice does. */
public abstract class DeviceApiBase extends PowerDevice {
}
