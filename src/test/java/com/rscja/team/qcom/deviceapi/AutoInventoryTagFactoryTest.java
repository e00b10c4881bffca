/*
 * Runs an automatic inventory against a UhfTcpReader on a local socket, with one tag placed in the
 * UhfField. The inventory must hand that tag's EPC to the callback. After stop(), no further tags
 * may arrive.
 */
package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFUrxAutoInventoryTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.UhfField;
import standin.UhfTag;
import standin.UhfTcpReader;

/**
 * DeviceClock makes SystemClock sleeps and elapsed time real, so the inventory's waits on the
 * socket take actual time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class AutoInventoryTagFactoryTest {

    @After
    public void tearDown() {
        // Empties the shared UhfField after each test, so tags placed here are not seen by another
        // test's reader.
        UhfField.clear();
    }

    @Test
    public void givesEachTagOfTheReaderToTheCallbackUntilStopped() throws Exception {
        UhfTag tag = new UhfTag("E20000172211014418900ABC", "", "");
        UhfField.place(tag);
        // The reader is given port 0, and the test reads the actual address from host() and
        // port(); try-with-resources closes it even when an assertion fails.
        try (UhfTcpReader standIn = new UhfTcpReader(0)) {
            IUHFUrxAutoInventoryTag inventory = AutoInventoryTagFactory.getInstance().createInventory(standIn.host(), standIn.port());
            // The test reads this list while callbacks add to it, so it is a thread-safe list.
            List<UHFTAGInfo> tags = new CopyOnWriteArrayList<>();
            inventory.start(tags::add);
            long end = System.currentTimeMillis() + 2000;
            while (tags.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
            inventory.stop();
            assertFalse(tags.isEmpty());
            assertEquals(tag.epcHex(), tags.get(0).getEPC());
            // Records the count at stop, waits 200 ms and compares again; any callback after
            // stop() would raise the count and fail.
            int seen = tags.size();
            Thread.sleep(200);
            assertEquals(seen, tags.size());
        }
    }
}
