package com.rscja;

import static org.junit.Assert.assertEquals;

import com.rscja.team.mtk.DeviceConfiguration_mtk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CWDeviceInfoTest {

    @Test
    public void theDevicesReportPicksTheBackend() throws Exception {
        assertEquals(2, CWDeviceInfo.getDeviceInfo().getTeam());

        ShadowSystemProperties.override("ro.cw.model", "qualcomm.8953.A8");
        assertEquals(2, CWDeviceInfo.getDeviceInfo().getTeam());

        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        assertEquals(1, CWDeviceInfo.getDeviceInfo().getTeam());
        assertEquals(DeviceConfiguration_mtk.C72_6765, DeviceConfiguration_mtk.getModel());
        assertEquals("/dev/ttyS1", DeviceConfiguration_mtk.builderUHFConfiguration().getUart());

        // ro.cw.model2 comes first, as in DeviceConfiguration_qcom.
        ShadowSystemProperties.override("ro.cw.model2", "qualcomm.sm6115.C66");
        assertEquals(2, CWDeviceInfo.getDeviceInfo().getTeam());
    }
}
