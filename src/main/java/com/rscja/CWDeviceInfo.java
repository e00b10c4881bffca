package com.rscja;

import java.lang.reflect.Method;

/**
 * What the device reports about itself: the system property ro.cw.model2 (else ro.cw.model), written by the device's
 * system as "platform.cpu.model", e.g. "mtk.6765.C72" or "qualcomm.8953.A8" (DeviceConfiguration_qcom reads the
 * same). The platform picks the backend: team 1 (mtk) on "mtk", team 2 (qcom) otherwise.
 */
public class CWDeviceInfo {
    private final String platform;
    private final String cpu;
    private final String model;

    private CWDeviceInfo(String report) {
        // split takes a regex, so the dot is escaped. A report with no dot leaves cpu and model
        // "", and an empty report gives platform "".
        String[] parts = report.split("\\.");
        platform = parts[0];
        cpu = parts.length > 1 ? parts[1] : "";
        model = parts.length > 2 ? parts[2] : "";
    }

    public static CWDeviceInfo getDeviceInfo() {
        String report = readProperty("ro.cw.model2");
        // ro.cw.model2 wins whenever it is non-empty; if it is unset or unreadable, ro.cw.model is
        // used.
        return new CWDeviceInfo(report.isEmpty() ? readProperty("ro.cw.model") : report);
    }

    /** SystemProperties is not public API, so it is reached by reflection, as DeviceConfiguration_qcom does. */
    private static String readProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            // Any reflection failure reads as an unset property, which ends in team 2.
            return "";
        }
    }

    /** 1 = mtk, 2 = qcom. */
    public int getTeam() {
        // Anything but exactly "mtk", including "" from an unreadable property, counts as team 2.
        return "mtk".equals(platform) ? 1 : 2;
    }

    public String getCpu() {
        return cpu;
    }

    public String getModel() {
        return model;
    }
}
