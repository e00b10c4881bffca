/*
 * Runs the TLK1NC fingerprint module on a qualcomm model and on an mtk model, building a fresh
 * instance for each through startOn. Templates move between the capture buffers B1 and B2 and
 * numbered flash pages, where they are searched, compared, uploaded, written and deleted. Image
 * upload is asynchronous, reported to an Upload recorder that ModuleThreads.await watches.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.FingerprintWithTLK1NC.BufferEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.FingerOnSensor;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithTLK1NCTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared across the loop's iterations, so its completion counter has to be reset between them.
     */
    private final Upload upload = new Upload();

    /** The module as a device of the reported platform starts it (the facade keeps its first choice). */
    private static FingerprintWithTLK1NC startOn(String report) throws Exception {
        ShadowSystemProperties.override("ro.cw.model", report);
        ReflectionHelpers.setStaticField(FingerprintWithTLK1NC.class, "single", null);
        FingerprintWithTLK1NC module = FingerprintWithTLK1NC.getInstance();
        assertTrue(module.init());
        assertTrue(module.fingerCLEARTemplate() && module.fingerCLEARTemplateBuffer());
        return module;
    }

    @Test
    public void storesSearchesComparesAndUploadsOnBothBackends() throws Exception {
        // The same steps must pass on both reported platforms.
        for (String report : new String[]{"qualcomm.8953.C66", "mtk.6765.C72"}) {
            FingerprintWithTLK1NC module = startOn(report);
            FingerOnSensor.place("kate");
            assertTrue(module.fingerGETImage() > 0);
            // One capture of kate goes to flash page 5 and also into B1.
            assertTrue(module.fingerStoreCharToFlashPage(5));
            assertTrue(module.fingerStoreCharToBuffer(BufferEnum.B1));
            // Searching pages 0 to 128 from B1 finds page 5.
            assertEquals(5, module.fingerSearchTemplate(BufferEnum.B1, 0, 128));
            assertTrue(module.fingerPKTemplate(5, BufferEnum.B1));

            byte[] template = module.fingerUPTemplateFromFlashPage(5);
            // An uploaded template is 1,024 bytes; written to page 9, it matches page 5, making
            // two templates until page 9 is deleted.
            assertEquals(1024, template.length);
            assertTrue(module.fingerDOWNTemplateToFlashPage(9, template));
            assertTrue(module.fingerPKTemplatePage(5, 9));
            assertEquals(2, module.fingerGETTemplateCount());
            assertTrue(module.fingerDELTemplatePageID(9));
            assertEquals(1, module.fingerGETTemplateCount());

            FingerOnSensor.place("liam");
            assertTrue(module.fingerGETImage() > 0);
            assertTrue(module.fingerStoreCharToBuffer(BufferEnum.B2));
            // liam matches no page, reported as -1, and differs from kate in B1.
            assertEquals(-1, module.fingerSearchTemplate(BufferEnum.B2, 0, 128));
            assertFalse(module.fingerPKTemplateBuffer(BufferEnum.B1, BufferEnum.B2));
            assertEquals("TLK1NC stand-in 1.0", module.getVersion());

            module.startUPImage(upload);
            ModuleThreads.await(() -> upload.completions > 0);
            assertTrue(upload.ok);
            // Each platform writes its own file name, since TemporaryFolder.newFile fails on an
            // existing one.
            File bmp = folder.newFile(report + ".bmp");
            assertTrue(module.generateImg(upload.image, bmp.getPath()));
            // 1,078 header and palette bytes plus 256 × 288 = 73,728 pixel bytes.
            assertEquals(1078 + 256 * 288, bmp.length());
            // The next iteration waits for completions > 0, which would hold at once without this
            // reset.
            upload.completions = 0;
            assertTrue(module.free());
        }
    }

    @Test
    public void timesOutWithoutAFinger() throws Exception {
        FingerprintWithTLK1NC module = startOn("mtk.6765.C72");
        FingerOnSensor.lift();
        module.startUPImage(upload);
        ModuleThreads.await(() -> upload.completions > 0);
        assertFalse(upload.ok);
        assertNull(upload.image);
        // Upload without a finger fails with no image and code -2.
        assertEquals(-2, upload.code);
        // startOn cleared the buffers and nothing filled B1 here, so reading it back gives null.
        assertNull(module.fingerUPTemplateFromBuffer(BufferEnum.B1));
    }

    /**
     * Keeps the single upload result; messages and progress are ignored.
     */
    static class Upload implements FingerprintWithTLK1NC.IUPImageCallback {
        int completions;
        boolean ok;
        byte[] image;
        int code;

        @Override
        public void messageInfo(String msg) {
        }

        @Override
        public void progress(int progress) {
        }

        @Override
        public void onComplete(boolean result, byte[] data, int code) {
            ok = result;
            image = data;
            this.code = code;
            completions++;
        }
    }
}
