/*
 * Checks the fingerprint module's direct calls against whichever finger FingerOnSensor puts on the
 * sensor. Each test starts from init and an emptied template library. Buffers B1 and B2 hold
 * features from getImage plus genChar, and numbered pages hold stored templates, so the order of
 * the calls decides which finger each comparison sees.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.Fingerprint.BufferEnum;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.FingerOnSensor;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Fingerprint fingerprint;

    @Before
    public void start() throws Exception {
        fingerprint = Fingerprint.getInstance();
        assertTrue(fingerprint.init());
        assertTrue(fingerprint.empty());
        // Every test starts with the same finger; place swaps it later and lift removes it.
        FingerOnSensor.place("grace");
    }

    @Test
    public void enrollsAFingerAndFindsItButNotAnother() throws Exception {
        // Two captures of one finger fill B1 and B2; && skips genChar when getImage reports no
        // image.
        assertTrue(fingerprint.getImage() && fingerprint.genChar(BufferEnum.B1));
        assertTrue(fingerprint.getImage() && fingerprint.genChar(BufferEnum.B2));
        assertTrue(fingerprint.regModel());
        assertTrue(fingerprint.storChar(BufferEnum.B1, 3));
        assertEquals(1, fingerprint.validTempleteNum());
        // search returns the stored page, 3, and 100, the same value match() gives for one finger
        // against itself.
        assertArrayEquals(new int[]{3, 100}, fingerprint.search(BufferEnum.B2, 0, 1000));

        // The string upChar reads from B1 is written into B2, so match compares two copies of one
        // template.
        assertTrue(fingerprint.downChar(BufferEnum.B2, fingerprint.upChar(BufferEnum.B1)));
        assertEquals(100, fingerprint.match());
        // autoEnroll returns its second argument, 8, and adds a second template, which is why
        // deleting page 3 later still leaves a count of 1.
        assertEquals(8, fingerprint.autoEnroll(2, 8));
        assertArrayEquals(new int[]{3, 100}, fingerprint.autoMatch(1, 0, 1000));

        File image = folder.newFile("finger.raw");
        // 256 × 288 = 73,728 bytes, returned and written to the file; the ISO form returns 256 ×
        // 144 = 36,864 and rewrites the file starting with "FIR".
        assertEquals(256 * 288, fingerprint.upImage(0, image.getPath()));
        assertEquals(256 * 288, image.length());
        assertEquals(256 * 144, fingerprint.upImageISO(1, image.getPath()));
        assertEquals("FIR", new String(Files.readAllBytes(image.toPath()), 0, 3, "US-ASCII"));

        FingerOnSensor.place("heidi");
        // grace stays in B1, so the new finger matches no page, scores 0 and cannot be merged by
        // regModel.
        assertTrue(fingerprint.getImage() && fingerprint.genChar(BufferEnum.B2));
        assertNull(fingerprint.search(BufferEnum.B2, 0, 1000));
        assertEquals(0, fingerprint.match());
        assertFalse(fingerprint.regModel());
        // Loading page 3 into B2 puts grace back beside B1, so match is 100 again.
        assertTrue(fingerprint.loadChar(BufferEnum.B2, 3));
        assertEquals(100, fingerprint.match());

        assertTrue(fingerprint.deletChar(3, 1));
        assertEquals(1, fingerprint.validTempleteNum());
        assertTrue(fingerprint.free());
        assertFalse(fingerprint.isPowerOn());
    }

    @Test
    public void keepsItsPasswordAndParameters() {
        assertTrue(fingerprint.setPWD("0A0B0C0D"));
        assertTrue(fingerprint.validPWD("0A0B0C0D"));
        assertTrue(fingerprint.setReg(5, 4));
        // Register 5 set to 4 appears as 0004 at characters 12 to 15 of the parameter string.
        assertEquals("0004", fingerprint.readSysPara().substring(12, 16));
        assertTrue(fingerprint.setDeviceName("gate 1") && fingerprint.setManuFacture("works"));
        assertArrayEquals(new String[]{"gate 1", "works"}, fingerprint.readSysParaMore());
        assertEquals(8, fingerprint.getRandomData().length());
        assertEquals(16, fingerprint.readChipSN().length());
        assertTrue(fingerprint.isPowerOn());
    }

    @Test
    public void refusesWithoutAFingerAndWithWrongValues() {
        FingerOnSensor.lift();
        assertFalse(fingerprint.getImage());
        assertTrue(fingerprint.autoEnroll(1, 2) < 0);
        assertNull(fingerprint.autoMatch(1, 0, 1000));

        assertTrue(fingerprint.setPWD("00000000"));
        assertFalse(fingerprint.validPWD("12345678"));
        assertFalse(fingerprint.setPWD("xyz"));
        // Register 9, a non-hex template string and page 5000 are refused, unlike register 5,
        // upChar output and page 3 above.
        assertFalse(fingerprint.setReg(9, 1));
        assertFalse(fingerprint.downChar(BufferEnum.B1, "not hex"));
        assertFalse(fingerprint.deletChar(5000, 1));
    }
}
