/*
 * Checks the ListStore rules for picking a storage slot, ordering entries and marking one entry
 * pending. entry() builds the entries used here and in the screen tests, so its fixed name,
 * number, avatar code and empty ringtone are values those tests assert against.
 */
package com.ralvovo.phone.call.embedded;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slot and order rules that the setup screen and the call list rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListStoreTest {

    /**
     * Fixed values: name is "Caller " plus the key, number 555, avatar code 2, empty ringtone
     * detail. IncomingCallTest and SetupScreenTest rely on them.
     */
    static ListEntry entry(String key, String savedAt, boolean selected) {
        ListEntry entry = new ListEntry();
        entry.key = key;
        entry.name = "Caller " + key;
        entry.number = "555";
        entry.text = "2";
        entry.detail = "";
        entry.savedAt = savedAt;
        entry.selected = selected;
        return entry;
    }

    @Before
    public void setUp() {
        // Built before each test so the static ListStore methods have a context to work with.
        new ListStore(RuntimeEnvironment.getApplication());
    }

    /**
     * With only PP1 stored, the first free key is returned. Once all nine are filled, the oldest
     * is chosen.
     */
    @Test
    public void nextSlotIsFirstFreeThenOldest() {
        ListStore.saveItem(entry("PP1", "2026.01.05 10:00:00", true));
        assertEquals("PP2", ListStore.getNextSlotKey());
        for (int i = 2; i <= 9; i++) {
            // For i=4 the date becomes 2026.01.01 14:00:00, older than every other entry (PP1 is
            // 01.05, the rest 01.02), so PP4 is the oldest.
            ListStore.saveItem(entry("PP" + i, "2026.01.0" + (i == 4 ? 1 : 2) + " 1" + i + ":00:00", true));
        }
        assertEquals("PP4", ListStore.getNextSlotKey());
    }

    @Test
    public void allItemsAreNewestFirst() {
        ListStore.saveItem(entry("PP1", "2026.01.01 10:00:00", true));
        ListStore.saveItem(entry("PP2", "2026.01.03 10:00:00", true));
        ListStore.saveItem(entry("PP3", "2026.01.02 10:00:00", true));
        ListEntry[] items = ListStore.getAllItems();
        assertEquals("PP2", items[0].key);
        assertEquals("PP3", items[1].key);
        assertEquals("PP1", items[2].key);
    }

    @Test
    public void selectOnlyLeavesOnePending() {
        ListStore.saveItem(entry("PP1", "2026.01.01 10:00:00", false));
        ListStore.saveItem(entry("PP2", "2026.01.02 10:00:00", true));
        ListStore.selectOnly(ListStore.getItem("PP2"));
        assertEquals(true, ListStore.getItem("PP1").selected);
        assertEquals(false, ListStore.getItem("PP2").selected);
    }
}
