/*
 * Checks that ScanLedManage_mtk picks a ScanLed class from the "ro.cw.model" property. A C72 on
 * the 6765 gets C7X_6765_ScanLed_mtk, a C6000 on the 6762 gets C6000_6762_ScanLed_mtk, and a C72
 * on the 6763 gets none. For the 6765 LED, on() and off() are checked through the messages logged
 * under "CW_C7X_6765_ScanLed". What the test expects there depends on whether this machine has the
 * sysfs brightness file.
 */
package com.rscja.team.mtk.scanner.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.scanner.led.ScanLed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The LED is a sysfs file of the device: where the machine has none, the write is seen to fail and is logged. */
@RunWith(RobolectricTestRunner.class)
public class ScanLedManageTest {

    /**
     * Collects, in logging order, only the message text that ShadowLog recorded for one tag.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void theModelsScanLedIsSwitchedThroughItsSysfsFile() {
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        ScanLed led = ScanLedManage_mtk.getInstance().getScanLed();
        assertTrue(led instanceof C7X_6765_ScanLed_mtk);

        // Decides which log lines to expect: "writer: 255" and "writer: 0" where the file is
        // writable, "write fail" otherwise.
        boolean present = new File("/sys/class/leds/blue_scan/brightness").canWrite();
        // Clears the log so only the messages of the on() and off() calls below are compared.
        ShadowLog.clear();
        led.on();
        led.off();
        assertEquals(List.of("on()", present ? "writer: 255" : "write fail", "off()",
                present ? "writer: 0" : "write fail"), logged("CW_C7X_6765_ScanLed"));

        // The property is changed after getInstance was first called, and getScanLed is expected
        // to return the other model's class, so the choice follows the current property.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6762.C6000");
        assertTrue(ScanLedManage_mtk.getInstance().getScanLed() instanceof C6000_6762_ScanLed_mtk);
    }

    @Test
    public void aModelWithoutAScanLedHasNone() {
        // The 6763 platform with the same C72 name yields null, so the choice depends on the
        // platform part as well as the model.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6763.C72");
        assertNull(ScanLedManage_mtk.getInstance().getScanLed());
    }
}
