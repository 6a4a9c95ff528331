/*
 * Caches beacon messages with bulk inserts on the table's content URI, marks one as seen through
 * the update URI, caches two of them again, then reads rows back through the per-id URI and the
 * beacon lookup URIs. message builds each row, and read turns the single row under an id into a
 * BeaconMessage, whose shouldProcessBeaconMessage decides whether a given time counts. The test
 * expects a recached row to take the new title but keep its has_seen flag.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.resolver;
import static me.welretor.db.dao.Rows.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The beacon message URIs of BeaconMessagesTable: caching keeps what the user has seen, and the
 * beacon service finds messages by beacon.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconMessageProviderTest {

    private static ContentValues message(long id, String uuid, int major, int minor, String title, String start, String end) {
        ContentValues values = values("beacon_message_id", id, "beacon_id", uuid, "major_id", major, "minor_id", minor, "title", title);
        // The window columns are left out entirely when start is null, which is how message 2 ends
        // up with no window.
        if (start != null) {
            values.put("start_time", start);
            values.put("end_time", end);
        }
        return values;
    }

    /**
     * Assumes the row exists; the BeaconMessage is built before the finally block closes the
     * cursor.
     */
    private static BeaconMessage read(long id) {
        Cursor cursor = resolver().query(BeaconMessagesTable.buildBeaconMesssageForIdUri(Long.toString(id)), null, null, null, null);
        try {
            cursor.moveToFirst();
            return new BeaconMessage(cursor);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void recachingKeepsTheSeenFlagAndBeaconsFindTheirMessages() {
        // Messages 1 and 2 share beacon U with major 1 and minor 2; message 3 sits on beacon V
        // with major 3 and minor 4.
        resolver().bulkInsert(BeaconMessagesTable.CONTENT_URI, new ContentValues[]{
                message(1, "U", 1, 2, "Welcome", "1000", "5000"), message(2, "U", 1, 2, "Coffee", null, null),
                message(3, "V", 3, 4, "Expo", "1000", "5000")});
        resolver().update(BeaconMessagesTable.buildUpdateBeaconUri(), values("has_seen", 1), "beacon_message_id = ?", new String[]{"1"});
        // The rows come again without has_seen, as a fresh cache would send them.
        resolver().bulkInsert(BeaconMessagesTable.CONTENT_URI, new ContentValues[]{
                message(1, "U", 1, 2, "Welcome back", "1000", "5000"), message(3, "V", 3, 4, "Expo", "1000", "5000")});

        // Unseen messages count inside their time window, ends included, or always without one.
        BeaconMessage seen = read(1);
        assertEquals("Welcome back", seen.getTitle());
        // 2000 lies inside 1000 to 5000, so the false here comes from the seen flag alone.
        assertFalse(seen.shouldProcessBeaconMessage(2000));
        assertTrue(read(2).shouldProcessBeaconMessage(9000));
        assertTrue(read(3).shouldProcessBeaconMessage(5000));
        assertFalse(read(3).shouldProcessBeaconMessage(5001));

        // A replaced row is stored anew, so the order of the rows is left open here.
        assertEquals(2, column(BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(),
                UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION, null, null, "beacon_id").size());
        assertEquals(new HashSet<>(Arrays.asList("1", "2")),
                new HashSet<>(column(BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(1, 2, "U"), "beacon_message_id")));
        assertTrue(column(BeaconMessagesTable.buildMesssageForMajorAndMinorIdsUri(1, 3, "U"), "beacon_message_id").isEmpty());
        assertEquals(Collections.singletonList("3"), column(BeaconMessagesTable.buildMessagesForBeaconIdUri("V"), "beacon_message_id"));
    }
}
