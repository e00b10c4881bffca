/*
 * One scan with every output of the first profile turned on is checked in each of them. The typed
 * text and the intent broadcast come first, and the clipboard, vibration and success sound are
 * checked only after the scan session has ended. A second pull with no barcode must produce an
 * intent with result 0 and the failure sound, and must type nothing more.
 */
package com.rscja.infowedge.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemProperties;
import android.os.Vibrator;

import com.rscja.infowedge.R;
import com.rscja.infowedge.ScanRun;
import com.rscja.infowedge.config.Profile;
import com.rscja.infowedge.input.zebra.ZebraReaderProfile;
import com.rscja.infowedge.utils.SoundUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.BarcodeInFront;

/**
 * A decoded barcode goes out through every output the working profile enables: typed (the DATA_RESULT broadcast of
 * the phone's input method), as the profile's intent, to the clipboard, and as sound and vibration; a no-read gives
 * the failure sound.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputUtilsTest {

    @Test
    public void aScanGoesToEveryOutputOfTheProfile() throws Exception {
        ScanRun run = new ScanRun("Zebra", config -> {
            Profile profile = config.getProfiles().get(0);
            // With keystroke type 2, the text goes out as DATA_RESULT with overwrite true, and the
            // system property persist.sys.rscja.over is set to "1".
            profile.getKeystroke().setType(2);
            profile.getIntent().setEnable(true);
            profile.getIntent().setAction("com.example.stock.SCAN");
            // The decoded text is put under the extra key "barcode" instead of data_string.
            profile.getIntent().setData("barcode");
            profile.setClipboard(true);
            profile.getBarcode().setVibrate(true);
            profile.getBarcode().setFailureAudio(true);
            ((ZebraReaderProfile) profile.getBarcode().getReader()).setParamValue(136, 5);
        }, ScanRun.OTHER_APP);
        BarcodeInFront.place("LOT-42", "CODE128");
        run.pull();

        Intent typed = run.awaitSent("com.rscja.android.DATA_RESULT", 1);
        assertEquals("LOT-42", typed.getStringExtra("data"));
        assertTrue(typed.getBooleanExtra("overwrite", false));
        assertEquals("1", SystemProperties.get("persist.sys.rscja.over"));
        Intent sent = run.awaitSent("com.example.stock.SCAN", 1);
        assertEquals("LOT-42", sent.getStringExtra("barcode"));
        assertEquals("scanner", sent.getStringExtra("source"));
        // result is 1 for a read, 0 for the no-read below, and -9 only marks a missing extra.
        assertEquals(1, sent.getIntExtra("result", -9));
        assertEquals(3, sent.getIntExtra("symbology", -9));
        // decode_time is only checked to be non-negative, because its value depends on timing.
        assertTrue(sent.getIntExtra("decode_time", -9) >= 0);
        assertArrayEquals("LOT-42".getBytes(), sent.getByteArrayExtra("decode_data"));
        // Waits for POWER_ON so that the clipboard, vibration and sound have finished before they
        // are read.
        run.poweredOn();
        ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LOT-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Vibrator vibrator = (Vibrator) run.app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.success));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.failure));

        // nothing in front until the engine's session times out: a no-read
        BarcodeInFront.remove();
        run.pull();
        // The second SCAN broadcast is the no-read and carries result 0.
        assertEquals(0, run.awaitSent("com.example.stock.SCAN", 2).getIntExtra("result", -9));
        run.poweredOn();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.failure));
        // A no-read is never typed, so DATA_RESULT is still counted once.
        assertEquals(1, run.sent("com.rscja.android.DATA_RESULT").size());
        run.stop();
    }

    /**
     * Reads the private static SoundPool that SoundUtils plays through, fetching it again on each
     * call.
     */
    private static SoundPool soundPool() throws ReflectiveOperationException {
        Field field = SoundUtils.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(null);
    }
}
