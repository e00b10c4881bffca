/*
 * Tests TagListUtility.getInsertIndex, which sets exist[0] when a tag's EPC is already in the list
 * and returns the index at which a new tag keeps the list in EPC order.
 */
package com.rscja.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TagListUtilityTest {

    private static UHFTAGInfo tag(String epc) {
        UHFTAGInfo info = new UHFTAGInfo();
        info.setEPC(epc);
        return info;
    }

    @Test
    public void repeatedTagsAreFoundAndNewOnesKeepTheListSorted() {
        List<UHFTAGInfo> list = new ArrayList<>();
        // A one-element array that receives the found flag.
        boolean[] exist = new boolean[1];
        for (String epc : new String[]{"E200", "3000", "E200", "A100", "3000"}) {
            int index = TagListUtility.getInsertIndex(list, tag(epc), exist);
            if (!exist[0]) {
                // The caller inserts only unseen tags, so repeats are dropped.
                list.add(index, tag(epc));
            }
        }
        // Five EPCs, two of them repeats, leave three.
        assertEquals(3, list.size());
        assertEquals("3000", list.get(0).getEPC());
        assertEquals("A100", list.get(1).getEPC());
        assertEquals("E200", list.get(2).getEPC());
        // An existing tag returns its own index, 1.
        assertEquals(1, TagListUtility.getInsertIndex(list, tag("A100"), exist));
        assertTrue(exist[0]);
        // F000 sorts last, so its index equals the size, 3.
        assertEquals(3, TagListUtility.getInsertIndex(list, tag("F000"), exist));
        assertFalse(exist[0]);
    }
}
