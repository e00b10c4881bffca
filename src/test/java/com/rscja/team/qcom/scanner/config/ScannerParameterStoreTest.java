/*
 * Checks that ScannerParameterStore.loadParameters(null) reads the XML file at
 * Scanner/data/KeyboardHelperParam.xml under external storage. It returns null when that file is
 * absent or an element holds markup instead of a value.
 */
package com.rscja.team.qcom.scanner.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScannerParameterStoreTest {

    @Test
    public void theScannerAppsParameterFileIsRead() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Scanner/data/KeyboardHelperParam.xml");
        file.getParentFile().mkdirs();
        // ReleaseScanKeySotpScan keeps this spelling and is read back through
        // isReleaseScanKeyOnStopScan. OutputMode is written but not checked.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
                + "<ReleaseScanKeySotpScan>true</ReleaseScanKeySotpScan><Vibrate>false</Vibrate>"
                + "<SuccessSound>true</SuccessSound><OutputMode>2</OutputMode></root>").getBytes(StandardCharsets.UTF_8));

        ScannerParameterEntity parameters = new ScannerParameterStore().loadParameters(null);
        assertTrue(parameters.isReleaseScanKeyOnStopScan());
        assertFalse(parameters.isVibrate());
        assertTrue(parameters.isSuccessSound());
    }

    @Test
    public void aMissingOrBrokenFileGivesNoParameters() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Scanner/data/KeyboardHelperParam.xml");
        // Deleting first removes any file a previous run left, so the load meets no file.
        file.delete();
        assertNull(new ScannerParameterStore().loadParameters(null));

        file.getParentFile().mkdirs();
        // Vibrate holds a child element rather than text, and that makes the whole load give null.
        Files.write(file.toPath(), "<root><Vibrate><x/></Vibrate></root>".getBytes(StandardCharsets.UTF_8));
        assertNull(new ScannerParameterStore().loadParameters(null));
    }
}
