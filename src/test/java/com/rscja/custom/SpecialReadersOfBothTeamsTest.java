package com.rscja.custom;

import static com.rscja.custom.SpecialReaders.ACCESS;
import static com.rscja.custom.SpecialReaders.EPC;
import static com.rscja.custom.SpecialReaders.NONE;
import static com.rscja.custom.SpecialReaders.TID;
import static com.rscja.custom.SpecialReaders.poll;
import static com.rscja.custom.SpecialReaders.report;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.custom.UHFTemperatureTagsAPI.TagState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import standin.AuthenticatingTag;
import standin.TemperatureTag;
import standin.UhfField;
import standin.UhfTag;

/** Temperature logging tags, tag authentication and challenge inventory, on each backend, from their facades. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SpecialReadersOfBothTeamsTest {

    private static final String KEY = "000102030405060708090A0B0C0D0E0F";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> backends() {
        return Arrays.asList(new Object[][]{{"mtk.6765.C72"}, {"qualcomm.8953.C66"}});
    }

    private final String model;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AuthenticatingTag authenticating = new AuthenticatingTag(EPC, TID, "", KEY);

    public SpecialReadersOfBothTeamsTest(String model) {
        this.model = model;
    }

    @Before
    public void setUp() {
        UhfField.clear();
        authenticating.passwords(ACCESS, NONE);
    }

    @After
    public void tearDown() {
        UhfField.clear();
    }

    @Test
    public void temperatureLoggingTag() {
        UHFTemperatureTagsAPI api = temperatures();
        assertTrue(api.init(context));
        TemperatureTag tag = new TemperatureTag(EPC, TID, "").temperature(-4.5f);
        UhfField.place(tag);
        float[] value = new float[1];
        assertTrue(api.readTagTemp(0, 4, 9, NONE, value));
        assertEquals(-4.5f, value[0], 0.001f);
        assertTrue(api.readTagVoltage(value));
        assertEquals(3.2f, value[0], 0.001f);

        assertTrue(api.initRegFile(0, 4, 9, NONE));
        assertTrue(api.startLogging(-10, 8, 60, 600));
        tag.pass(120).temperature(2).pass(60);
        assertEquals(Arrays.asList(TagState.BATTERY_VOLTAGE_HIGH, TagState.MEASURING_TEMPERATURE), api.checkTagState());
        UHFTemperatureTagsAPI.MultipleTemperatureInfo log = api.readMultipleTemperature(0, 4);
        assertEquals(4, log.getTotal());
        assertArrayEquals(new float[]{-4.5f, -4.5f, 2, 2}, log.getTemperture(), 0.001f);
        assertEquals(2, api.readMultipleTemperature(0, 4, 9, NONE, 0, 2).getCurrentNumber());
        assertTrue(api.stopLogging(NONE));
        assertEquals(Arrays.asList(TagState.BATTERY_VOLTAGE_HIGH, TagState.TEMPERATURE_PROCESS_INTERRUPTED),
                api.checkTagState(0, 4, 9, NONE));

        List<UHFTemperatureTagsAPI.TempertureInfo> seen = new ArrayList<>();
        api.setInventoryCallback((UHFTemperatureTagsAPI.TempertureInfo info) -> seen.add(info));
        assertTrue(api.setEPCAndTemperatureMode());
        assertTrue(api.startInventoryTag());
        UHFTemperatureTagsAPI.TempertureInfo info = poll(() -> seen.isEmpty() ? null : seen.get(0));
        assertTrue(api.stopInventory());
        api.setInventoryCallback((UHFTemperatureTagsAPI.IUHFInventoryTempCallback) null);
        assertEquals(EPC, info.getUhftagInfo().getEPC());
        assertTrue(info.isTempValid());
        assertEquals(2, info.getTemperature(), 0.001f);
        assertTrue(api.free());
    }

    @Test
    public void tagAuthentication() {
        M775Authenticate m775 = m775();
        assertTrue(m775.init(context));
        UhfField.place(authenticating);
        assertTrue(m775.setInventoryMessageMode());
        M775Authenticate.AuthenticateInfo info = m775.UHFAuthenticate(0, 2, 2, ACCESS);
        assertEquals(EPC, info.getUhftagInfo().getEPC());
        assertEquals(ACCESS, info.getUhftagInfo().getReserved());
        assertEquals(TID.substring(8), info.getHexTagsShortenedTID());
        assertEquals(response(info.getHexChallenge()), info.getHexTagResponse());

        List<M775Authenticate.AuthenticateInfo> seen = new ArrayList<>();
        m775.setInventoryCallback((M775Authenticate.AuthenticateInfo answer) -> seen.add(answer));
        assertTrue(m775.startInventoryTag());
        M775Authenticate.AuthenticateInfo answer = poll(() -> seen.isEmpty() ? null : seen.get(0));
        assertTrue(m775.stopInventory());
        m775.setInventoryCallback((M775Authenticate.IUHFInventoryCallback) null);
        assertNotEquals(info.getHexChallenge(), answer.getHexChallenge());
        assertEquals(response(answer.getHexChallenge()), answer.getHexTagResponse());
        assertTrue(m775.free());
    }

    @Test
    public void challengeInventory() {
        UHFCSYX csyx = csyx();
        assertTrue(csyx.init(context));
        UhfField.place(authenticating);
        assertTrue(csyx.setInventoryMessageMode());
        UHFCSYX.SingleTagResponseInfo info = csyx.inventorySingleTagResponseInfo();
        assertEquals(EPC, info.getUhftagInfo().getEPC());
        assertEquals(TID, info.getUhftagInfo().getTid());
        assertEquals(TID.substring(8), info.getHexTagsShortenedTID());
        assertEquals(response(info.getHexChallenge()), info.getHexTagResponse());

        List<UHFCSYX.SingleTagResponseInfo> seen = new ArrayList<>();
        csyx.setInventoryCallback((UHFCSYX.SingleTagResponseInfo answer) -> seen.add(answer));
        assertTrue(csyx.startInventoryTag());
        UHFCSYX.SingleTagResponseInfo answer = poll(() -> seen.isEmpty() ? null : seen.get(0));
        assertTrue(csyx.stopInventory());
        csyx.setInventoryCallback((UHFCSYX.IUHFInventoryCallback) null);
        assertEquals(response(answer.getHexChallenge()), answer.getHexTagResponse());
        assertTrue(csyx.free());
    }

    /** A wrong key, no tag, a tag without authentication or registers, a register file too short. */
    @Test
    public void refusalsAndShortAnswers() {
        M775Authenticate m775 = m775();
        assertTrue(m775.init(context));
        assertTrue(m775.setInventoryMessageMode());
        assertNull(m775.UHFAuthenticate());
        UhfField.place(authenticating);
        assertNull(m775.UHFAuthenticate(0, 2, 2, "11111111"));
        UhfField.clear();
        UhfField.place(new UhfTag(EPC, TID, ""));
        M775Authenticate.AuthenticateInfo plain = m775.UHFAuthenticate();
        assertEquals(EPC, plain.getUhftagInfo().getEPC());
        assertNull(plain.getHexChallenge());
        assertTrue(m775.free());

        UHFCSYX csyx = csyx();
        assertTrue(csyx.init(context));
        assertTrue(csyx.setInventoryMessageMode());
        assertNull(csyx.inventorySingleTagResponseInfo().getHexTagResponse());
        UhfField.clear();
        assertNull(csyx.inventorySingleTagResponseInfo());
        assertTrue(csyx.free());

        UHFTemperatureTagsAPI temperatures = temperatures();
        assertTrue(temperatures.init(context));
        float[] value = new float[1];
        assertFalse(temperatures.readTagTemp(0, 4, 9, NONE, value));
        assertNull(temperatures.checkTagState());
        UhfField.place(new TemperatureTag(EPC, TID, ""));
        assertFalse(temperatures.readTagTemp(0, 4, 1, NONE, value));
        assertFalse(temperatures.startLogging(0, 4, 7, NONE, -10, 8, 60, 600));
        assertTrue(temperatures.free());
    }

    /** Each facade made anew as the last one: the facades share the UART reader they forward to. */
    private UHFTemperatureTagsAPI temperatures() {
        report(model, UHFTemperatureTagsAPI.class, "single");
        return UHFTemperatureTagsAPI.getInstance();
    }

    private M775Authenticate m775() {
        report(model, M775Authenticate.class, "single");
        return M775Authenticate.getInstance();
    }

    private UHFCSYX csyx() {
        report(model, UHFCSYX.class, "single");
        return UHFCSYX.getInstance2();
    }

    private String response(String challenge) {
        return UhfTag.toHex(authenticating.response(UhfTag.hex(challenge)));
    }
}
