/*
 * Drives the Morpho fingerprint module's asynchronous tasks on a device reporting an mtk model.
 * Each test builds a fresh instance, erases its base and registers one Calls recorder for all five
 * callbacks. Every start call is followed by awaitCompletion, which runs the main looper until the
 * completion counter grows, before the recorded result, ID, name, data or code is checked.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.FingerOnSensor;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithMorphoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FingerprintWithMorpho morpho;
    private final Calls calls = new Calls();

    @Before
    public void start() throws Exception {
        // getInstance reads ro.cw.model, so the model must be set before it runs.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.C72");
        // Clearing the static single field makes getInstance build a new instance under the model
        // above rather than return an earlier one.
        ReflectionHelpers.setStaticField(FingerprintWithMorpho.class, "single", null);
        morpho = FingerprintWithMorpho.getInstance();
        assertTrue(morpho.init());
        assertTrue(morpho.morphoEraseAllBase());
        morpho.setPtEnrollCallBack(calls);
        morpho.setIdentificationCallBack(calls);
        morpho.setPtCaptureCallBack(calls);
        morpho.setTemplateVerifyCallBack(calls);
        morpho.setGrabCallBack(calls);
        FingerOnSensor.place("mia");
    }

    @Test
    public void enrollsWithItsImageThenIdentifiesItButNotAnother() throws Exception {
        File dir = folder.newFolder();
        // Enrolment stores the finger under ID 7 with the name Mia and writes its 73,728-byte
        // image into the given folder and file.
        morpho.startEnroll(7, "Mia", dir.getPath(), "mia.wsq");
        awaitCompletion();
        assertTrue(calls.ok);
        assertEquals(256 * 288, new File(dir, "mia.wsq").length());

        morpho.startIdentification();
        awaitCompletion();
        assertTrue(calls.ok);
        // Identification returns the ID and name stored at enrolment.
        assertEquals(7, calls.id);
        assertEquals("Mia", calls.text);

        FingerOnSensor.place("noah");
        morpho.startIdentification();
        awaitCompletion();
        assertFalse(calls.ok);
        // An unknown finger fails identification with code -3.
        assertEquals(-3, calls.code);
    }

    @Test
    public void capturesVerifiesAndGrabs() throws Exception {
        morpho.startPtCapture(false);
        awaitCompletion();
        // A plain capture gives 512 bytes and the PK-compressed form 256; verification uses the
        // 256-byte one with its length.
        assertEquals(512, calls.data.length);
        morpho.startPtCapturePKComp(false);
        awaitCompletion();
        byte[] template = calls.data;
        assertEquals(256, template.length);
        morpho.startTemplateVerify(template, template.length);
        awaitCompletion();
        assertTrue(calls.ok);

        File dir = folder.newFolder();
        morpho.startGrab(dir.getPath(), "grab.wsq");
        awaitCompletion();
        assertTrue(calls.ok);
        assertTrue(new File(dir, "grab.wsq").exists());

        FingerOnSensor.place("noah");
        morpho.startTemplateVerify(template, template.length);
        awaitCompletion();
        // The template is mia's, so noah's finger fails verification.
        assertFalse(calls.ok);
    }

    @Test
    public void keepsItsSettings() {
        assertEquals("STANDIN-MORPHO-1", morpho.getMorphoPIDSN());
        // The descriptor reflects the erased base with 0 records.
        assertTrue(morpho.getMorphoDescriptor().contains("0 records"));
        assertTrue(morpho.setMorphoLoadKs(new byte[10]));
        assertTrue(morpho.setMorphoSecurityLevel(2));
        // Security level 2 is kept and read back, while 3 is refused; timeout 5 is accepted and 4
        // refused.
        assertEquals(2, morpho.getMorphoSecurityLevel());
        assertFalse(morpho.setMorphoSecurityLevel(3));
        assertTrue(morpho.setTimeOut(5));
        assertFalse(morpho.setTimeOut(4));
    }

    @Test
    public void failsWithoutAFingerOrWithAWrongRequest() throws Exception {
        FingerOnSensor.lift();
        morpho.startIdentification();
        awaitCompletion();
        assertFalse(calls.ok);
        // With no finger, identification fails and the message for status -8 is delivered.
        assertTrue(calls.messages.contains(FingerprintWithMorpho.getStatusMsg(-8)));

        // The two-argument enrolment with ID -1 fails, and the message for status 203 is
        // delivered.
        morpho.startEnroll(-1, "nobody");
        awaitCompletion();
        assertFalse(calls.ok);
        assertTrue(calls.messages.contains(FingerprintWithMorpho.getStatusMsg(203)));
    }

    private void awaitCompletion() throws InterruptedException {
        // Callbacks run only when the main looper is idled, so reading the counter here still
        // comes before this completion.
        int before = calls.completions;
        ModuleThreads.await(() -> calls.completions > before);
    }

    /** Records what the module reports to its five callbacks. */
    static class Calls implements FingerprintWithMorpho.EnrollCallBack, FingerprintWithMorpho.GrabCallBack,
            FingerprintWithMorpho.IdentificationCallBack, FingerprintWithMorpho.PtCaptureCallBack,
            FingerprintWithMorpho.TemplateVerifyCallBack {
        final List<String> messages = new ArrayList<>();
        int completions;
        boolean ok;
        byte[] data;
        int id;
        String text;
        int code;

        @Override
        public void messageInfo(String msg, int status) {
            // Only the text is kept; the status shown with it is ignored.
            messages.add(msg);
        }

        @Override
        public void onComplete(boolean result, int status) {
            complete(result, null, status);
        }

        @Override
        public void onComplete(boolean result, int id, String data, int status) {
            // Identification alone reports an ID and name; they are stored before the completion
            // is counted.
            this.id = id;
            text = data;
            complete(result, null, status);
        }

        @Override
        public void onComplete(boolean result, byte[] data, int status) {
            complete(result, data, status);
        }

        private void complete(boolean result, byte[] data, int code) {
            ok = result;
            this.data = data;
            this.code = code;
            completions++;
        }
    }
}
