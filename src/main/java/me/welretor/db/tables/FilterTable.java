/*
 * Defines the filter table, which holds filters tied to a list and grouped by filter group, along
 * with the content URIs and sort clauses used to query it. The URI builders nest the ids under
 * fixed path segments, so each query kind has its own path. createTable and dropTable manage the
 * schema, and FilterColumns supplies the column names used in the DDL and in both sort strings.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.R;

public class FilterTable extends BaseDatabaseTable {

    private static final String SESSION_TRACKS_API = "SessionTrack";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("filter").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_filter_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_filter_mimeType_item);
    /**
     * COLLATE LOCALIZED is Android's collator for the device locale, so filter names sort in the
     * order the user's language expects.
     */
    public static final String SORT_FILTER_NAME = FilterColumns.FILTER_NAME + "  COLLATE LOCALIZED ASC ";
    /**
     * Example: with group types SessionTrack and Speaker, every SessionTrack row gets CASE value 0
     * and sorts first, then the rest. Within that, rows sort by group name and then by filter
     * name, both ignoring case.
     */
    public static final String DEFAULT_SORT_FILTERS = "CASE WHEN "+ FilterColumns.FILTER_GROUP_TYPE+" = '"+ SESSION_TRACKS_API+"' THEN 0 ELSE 1 END, " + FilterColumns.FILTER_GROUP_NAME + " COLLATE NOCASE ASC,"+FilterColumns.FILTER_NAME+" COLLATE NOCASE ASC ";


    public static Uri buildFilterById(String filterId) {
        // Each builder encodes its id as one path segment under a fixed prefix, for example
        // filter/filter_group/<groupId> or filter/list/<listId>.
        return CONTENT_URI.buildUpon().appendPath(filterId).build();
    }


    public static Uri buildFilterByGroupId(String groupId) {
        return CONTENT_URI.buildUpon().appendPath("filter_group").appendPath(groupId).build();
    }
    public static Uri buildFilterByListID(String listId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
    }
    public static Uri buildFilterItemCountByFilterGroupId(String groupId) {
        return CONTENT_URI.buildUpon().appendPath("filter_item_count").appendPath(groupId).build();
    }
    public static Uri buildFilterItemCountByFilterGroupIdSearch(String groupId, String query) {
        // Yields filter/filter_item_count/<groupId>/search/<query>. The query is encoded as a
        // single segment, so spaces or slashes in it do not change the path shape.
        return CONTENT_URI.buildUpon().appendPath("filter_item_count").appendPath(groupId).appendPath("search").appendPath(query).build();
    }
    public static Uri buildExhibitorCategoryByItemId(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static void createTable(SQLiteDatabase db) {
        // UNIQUE (filter_id, list_id) with ON CONFLICT REPLACE lets the same filter id appear once
        // per list, and re-inserting that pair replaces the row. The applied flag defaults to 0.
        db.execSQL("CREATE TABLE filter ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FilterColumns.FILTER_ID + " TEXT, "
                + FilterColumns.LIST_ID + " TEXT REFERENCES list(list_id), "
                + FilterColumns.FILTER_NAME + " TEXT, "
                + FilterColumns.IS_APPLIED + " INTEGER DEFAULT 0 ,"
                + FilterColumns.FILTER_GROUP_NAME + " TEXT, "
                + FilterColumns.FILTER_GROUP_ID + " TEXT, "
                + FilterColumns.FILTER_GROUP_TYPE + " TEXT, "
                + FilterColumns.COLOR + " TEXT, "
                + "UNIQUE (" + FilterColumns.FILTER_ID + " , " + FilterColumns.LIST_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS filter");
    }

    public interface FilterColumns {

        String FILTER_ID = "filter_id";
        String FILTER_NAME = "filter_name";
        String IS_APPLIED = "filer_is_applied";
        String LIST_ID = "list_id";
        String FILTER_GROUP_NAME = "filter_group_name";
        String FILTER_GROUP_ID = "filter_group_id";
        String FILTER_GROUP_TYPE = "filter_group_type";
        String COLOR = "color";
    }
}
