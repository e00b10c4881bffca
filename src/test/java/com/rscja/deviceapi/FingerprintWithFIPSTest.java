/*
 * Drives the FIPS fingerprint module's asynchronous tasks: each start call runs in the background
 * and reports through callbacks. One Calls object receives all five kinds of callback and keeps
 * the latest outcome plus a completion counter. awaitCompletion runs the main looper until that
 * counter grows, so every start call is paired with one awaitCompletion before its results are
 * read.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.FingerprintWithFIPS.DataFormat;
import com.rscja.utility.StringUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.FingerOnSensor;

@RunWith(RobolectricTestRunner.class)
public class FingerprintWithFIPSTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FingerprintWithFIPS fips;
    /**
     * One recorder for every test: each test reads only the fields of the completion it just
     * awaited.
     */
    private final Calls calls = new Calls();

    @Before
    public void start() throws Exception {
        fips = FingerprintWithFIPS.getInstance();
        assertTrue(fips.init());
        // deleteAllFingers returns 0 on success, so each test starts with no stored fingers.
        assertEquals(0, fips.deleteAllFingers());
        fips.setEnrollCallBack(calls);
        fips.setGrabCallBack(calls);
        fips.setIdentificationCallBack(calls);
        fips.setPtCaptureCallBack(calls);
        fips.setTemplateVerifyCallBack(calls);
        FingerOnSensor.place("ivan");
    }

    @Test
    public void enrollsAFingerThenIdentifiesItButNotAnother() throws Exception {
        fips.startEnroll();
        awaitCompletion();
        assertTrue(calls.ok);
        // Enrolment hands back a 512-byte template and status 0.
        assertEquals(512, calls.data.length);
        assertEquals(0, calls.code);

        fips.startIdentification();
        awaitCompletion();
        assertTrue(calls.ok);
        assertEquals(0, calls.code);

        FingerOnSensor.place("judy");
        fips.startIdentification();
        awaitCompletion();
        assertFalse(calls.ok);
    }

    @Test
    public void capturesVerifiesAndGrabsAnImageToBmp() throws Exception {
        fips.startPtCapture();
        awaitCompletion();
        // The captured template bytes become the char[] that startTemplateVerify expects,
        // converted over their whole length.
        char[] template = StringUtility.bytesTochars(calls.data, calls.data.length);
        fips.startTemplateVerify(template);
        awaitCompletion();
        assertTrue(calls.ok);

        fips.startGRAB();
        awaitCompletion();
        assertTrue(calls.ok);
        // A grab yields the raw 256 × 288 = 73,728-byte image.
        assertEquals(256 * 288, calls.data.length);
        File bmp = folder.newFile("finger.bmp");
        assertTrue(fips.generateImg(calls.data, bmp.getPath()));
        byte[] file = Files.readAllBytes(bmp.toPath());
        // An 8-bit BMP adds 1,078 bytes before the pixels: a 14-byte file header, a 40-byte info
        // header and 256 palette entries of 4 bytes.
        assertEquals(1078 + 256 * 288, file.length);
        // Bytes 22 and 23 hold the BMP height, little-endian, so 288 = 0x20 | 0x01 << 8.
        assertEquals(288, file[22] & 0xFF | (file[23] & 0xFF) << 8);

        FingerOnSensor.place("judy");
        // The template still belongs to ivan, so verifying judy's finger against it fails.
        fips.startTemplateVerify(template);
        awaitCompletion();
        assertFalse(calls.ok);
    }

    @Test
    public void storesCountsAndDescribesFingers() {
        byte[] template = FingerOnSensor.template(512);
        assertEquals(0, fips.storeFinger(template));
        assertEquals(1, fips.getFingersCount());
        assertTrue(fips.setID("abcdef"));
        FingerprintWithFIPS.FingerprintInfo info = fips.getPTInfo();
        // The ID is given in lower case and read back in upper case.
        assertEquals("ABCDEF", info.getId());
        assertEquals("03020100", info.getVersions());
        byte[] record = fips.ptConvertTemplateEx(DataFormat.ISO_FMR, template, template.length);
        // The ISO_FMR conversion must begin with the byte 0x11.
        assertEquals(0x11, record[0]);
        assertEquals(0, fips.deleteAllFingers());
        assertEquals(0, fips.getFingersCount());
    }

    @Test
    public void encryptsThenDecryptsBackToTheInput() {
        // The input is exactly 16 bytes, and the key is 8 characters long.
        byte[] data = "sixteen bytes ok".getBytes();
        byte[] sealed = fips.encryptWithKey(data, data.length, "k3y-8chr");
        assertFalse(new String(sealed).equals(new String(data)));
        assertArrayEquals(data, fips.decryptWithKey(sealed, sealed.length, "k3y-8chr"));
        // The string key and its bytes as a raw key both undo the encryption.
        assertArrayEquals(data, fips.decryptWithRawKey(sealed, sealed.length, "k3y-8chr".getBytes()));
    }

    @Test
    public void waitsForAFingerUntilStoppedAndRefusesASecondTask() throws Exception {
        FingerOnSensor.lift();
        // With no finger, enrolment keeps waiting, so startIdentification arrives while it still
        // runs and is refused.
        fips.startEnroll();
        fips.startIdentification();
        fips.stopEnroll();
        awaitCompletion();
        assertFalse(calls.ok);
        // The last completion reports -2, and status messages 201 and 202 were both delivered
        // through messageInfo.
        assertEquals(-2, calls.code);
        assertTrue(calls.messages.contains(FingerprintWithFIPS.getStatusMsg(202)));
        assertTrue(calls.messages.contains(FingerprintWithFIPS.getStatusMsg(201)));
    }

    private void awaitCompletion() throws InterruptedException {
        // Callbacks only run when ModuleThreads idles the main looper, so reading the counter
        // after the start call still comes before the completion.
        int before = calls.completions;
        ModuleThreads.await(() -> calls.completions > before);
    }

    /** Records what the module reports to its five callbacks. */
    static class Calls implements FingerprintWithFIPS.EnrollCallBack, FingerprintWithFIPS.GRABCallBack,
            FingerprintWithFIPS.IdentificationCallBack, FingerprintWithFIPS.PtCaptureCallBack,
            FingerprintWithFIPS.TemplateVerifyCallBack {
        /**
         * Fields hold only the latest completion; messages collects every messageInfo text across
         * the test.
         */
        final List<String> messages = new ArrayList<>();
        int completions;
        boolean ok;
        byte[] data;
        int code;

        @Override
        public void messageInfo(String msg) {
            messages.add(msg);
        }

        @Override
        public void progress(int progress) {
        }

        @Override
        public void onComplete(boolean result, byte[] data, int status) {
            complete(result, data, status);
        }

        @Override
        public void onComplete(boolean result, byte[] data, int result1, int err) {
            // Only result1 becomes the code; err is dropped, as in the three-int overload.
            complete(result, data, result1);
        }

        @Override
        public void onComplete(boolean result, int result1, int err) {
            complete(result, null, result1);
        }

        @Override
        public void onComplete(boolean result, int status) {
            complete(result, null, status);
        }

        private void complete(boolean result, byte[] data, int code) {
            ok = result;
            this.data = data;
            this.code = code;
            completions++;
        }
    }
}
