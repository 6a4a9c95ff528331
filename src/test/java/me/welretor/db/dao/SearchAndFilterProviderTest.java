/*
 * Two tests over provider URIs fed by plain inserts. The first stores lists, users and items,
 * stores some of them again, and searches the global search index, whose rows the test expects to
 * follow inserts and deletes of users and items. The second stores filters, items and their links,
 * then checks filter order, item counts with and without a search, an item's categories, and how
 * applying a filter narrows the agenda and changes the status row that filterStatus reads.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.insert;
import static me.welretor.db.dao.Rows.resolver;
import static me.welretor.db.dao.Rows.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.agenda.AgendaViewFragment;

/**
 * The global search index that the table triggers keep, and the filter URIs of FilterTable with the
 * item counts, categories and agenda narrowing they define.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFilterProviderTest {

    /**
     * start may be null, which Rows.values stores as NULL for an untimed item.
     */
    private static void item(String id, String listId, String name, Long start) {
        insert(ItemTable.CONTENT_URI, "id", id, "list_id", listId, "name", name, "start_date", start);
    }

    @Test
    public void searchFindsUsersAndItemsOfShownListsByWordStartAttendeesLast() {
        insert(DDProvider.Lists.CONTENT_URI, "list_id", "L1", "name", "Sessions");
        // L2 is hidden, so its item i2 must stay out of the search.
        insert(DDProvider.Lists.CONTENT_URI, "list_id", "L2", "name", "Secret", "is_hidden", 1);
        // The first name starts with Kotlin, so the word search also finds this user.
        insert(UserTable.CONTENT_URI, "user_id", "5", "first_name", "Kotlinista", "last_name", "Lee");
        item("i1", "L1", "Kotlin keynote", null);
        item("i2", "L2", "Kotlin workshop", null);

        // Stored again, as each sync of the event data does: still found once.
        item("i1", "L1", "Kotlin keynote", null);
        insert(UserTable.CONTENT_URI, "user_id", "5", "first_name", "Kotlinista", "last_name", "Lee");

        String section = GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.SECTION;
        // One Sessions row for i1 alone, since i2 belongs to the hidden list, then the user under
        // Attendees.
        assertEquals(Arrays.asList("Sessions", "Attendees"), column(GlobalSearchFTSTable.builSearchUriI("kotlin"), section));
        assertEquals(Collections.singletonList("i1"), column(GlobalSearchFTSTable.builSearchUriI("keyn"),
                GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.ITEM_ID));

        // Deleting the item takes its search row with it, leaving user 5.
        resolver().delete(ItemTable.buildItemUri("i1"), null, null);
        assertEquals(Collections.singletonList("5"), column(GlobalSearchFTSTable.builSearchUriI("kotlin"),
                GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.USER_ID));
        resolver().delete(UserTable.buildGetByUserId("5"), null, null);
        assertTrue(column(GlobalSearchFTSTable.builSearchUriI("kotlin"), section).isEmpty());
    }

    @Test
    public void filtersSortTracksFirstCountTheirItemsAndAppliedOnesNarrowTheAgenda() {
        insert(FilterTable.CONTENT_URI, "filter_id", "f1", "list_id", "L1", "filter_name", "Web", "filter_group_id", "G",
                "filter_group_name", "Tracks", "filter_group_type", "SessionTrack", "color", "#f00");
        insert(FilterTable.CONTENT_URI, "filter_id", "f2", "list_id", "L1", "filter_name", "android", "filter_group_id", "G",
                "filter_group_name", "Tracks", "filter_group_type", "SessionTrack", "color", "#0f0");
        insert(FilterTable.CONTENT_URI, "filter_id", "f3", "list_id", "L1", "filter_name", "Hall", "filter_group_id", "H",
                "filter_group_name", "Areas", "filter_group_type", "Zone");
        item("i1", "L1", "Kotlin keynote", 1000L);
        item("i3", "L1", "Web basics", 500L);
        item("i4", "L1", "Lunch", null);
        // Links i1 to f2 and i3 to f2 and f1, so f2 covers two items and f1 one.
        for (String[] link : new String[][]{{"i1", "f2"}, {"i3", "f2"}, {"i3", "f1"}}) {
            insert(DDProvider.ItemFilters.CONTENT_URI, "item_id", link[0], "filter_id", link[1]);
        }

        // Tracks come before the Zone filter f3; within them android precedes Web, which only a
        // case-insensitive order gives, as W sorts before a by character code.
        assertEquals(Arrays.asList("f2", "f1", "f3"), column(FilterTable.buildFilterByListID("L1"), "filter_id"));
        assertEquals(Arrays.asList("2", "1"), column(FilterTable.buildFilterItemCountByFilterGroupId("G"), "item_count"));
        // With the search keynote only i1 counts: f2 has 1, and f1, left with no match, gets NULL
        // rather than 0.
        assertEquals(Arrays.asList("1", null), column(FilterTable.buildFilterItemCountByFilterGroupIdSearch("G", "keynote"), "item_count"));
        assertEquals(Arrays.asList("f2", "f1"), column(FilterTable.buildExhibitorCategoryByItemId("i3"), "filter_id"));

        // Without an applied filter the agenda holds every top-level item, timed ones first.
        assertEquals(Arrays.asList("i3", "i1", "i4"), column(ItemTable.buildAgendaUri("L1", null, null), "id"));
        assertEquals(Arrays.asList(3, 0), filterStatus());

        // Applying f1 leaves only the items linked to it, here i3.
        resolver().update(FilterTable.buildFilterById("f1"), values(FilterTable.FilterColumns.IS_APPLIED, 1), null, null);
        assertEquals(Collections.singletonList("i3"), column(ItemTable.buildAgendaUri("L1", null, null), "id"));
        assertEquals(Arrays.asList(3, 1), filterStatus());
        String colors = column(ItemTable.buildAgendaUri("L1", null, null), ItemTable.ItemColumns.COLORS).get(0);
        // i3 carries both its filters' colors: two four-character values plus one separator make 9
        // characters, in an order the test leaves open.
        assertTrue(colors.length() == 9 && colors.contains("#0f0") && colors.contains("#f00"));
    }

    /**
     * Reads the has-filters and is-filtered values from the first row of the status query; a row
     * is assumed to exist.
     */
    private static java.util.List<Integer> filterStatus() {
        Cursor cursor = resolver().query(ItemTable.buildAgendaFilterStatusUri("L1"),
                AgendaViewFragment.IFilterStatusQuery.PROJECTION, null, null, null);
        try {
            cursor.moveToFirst();
            return Arrays.asList(cursor.getInt(AgendaViewFragment.IFilterStatusQuery.HAS_FILTERS_INDEX),
                    cursor.getInt(AgendaViewFragment.IFilterStatusQuery.IS_FILTERED_INDEX));
        } finally {
            cursor.close();
        }
    }
}
