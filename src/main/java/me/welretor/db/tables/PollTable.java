/*
 * Defines the poll table and the Uris for polls. It also builds raw SELECT strings that filter
 * polls by poll id, by item id, or by a missing item id. The query builders insert the caller's
 * projection text as given and leave one ? placeholder, or none, for the caller to bind.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class PollTable extends BaseDatabaseTable {

    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("poll").build();
    public static final Uri GLOBAL_POLL_URI = CONTENT_URI.buildUpon().appendPath("global").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_poll_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_poll_mimeType_item);

    /**
     * Puts item before the id, so item 7 gives .../poll/item/7, kept apart from buildPollForId's
     * direct .../poll/<id>.
     */
    public static Uri buildPollForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildPollForId(String pollId) {
        return CONTENT_URI.buildUpon().appendPath(pollId).build();
    }

    /**
     * No direction is given, so SQLite sorts poll names ascending.
     */
    public static final String SORT_BY_NAME_ASC = PollColumns.POLL_NAME;

    public interface PollColumns {

        String POLL_ID = "poll_id";
        String POLL_NAME = "poll_name";
        String RESPONSE_OPTIONS = "poll_response_options";
        String USER_RESPONSE = "poll_user_response";
        String ITEM_ID = "item_id";
        String START_DATE = "poll_start_date";
        String END_DATE = "poll_end_date";
        String POLL_RESPONSE_COUNT = "poll_response_count";
        String POINTS = "poll_points";
        String OPTIONS = "poll_options";
    }

    public static void createTable(SQLiteDatabase db) {
        // Plain CREATE TABLE fails if poll already exists, so it must run only on a database
        // without that table. poll_id is required and unique, and a repeated poll_id replaces the
        // old row.
        db.execSQL("CREATE TABLE " + "poll" + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PollColumns.POLL_ID + " TEXT NOT NULL," +
                PollColumns.POLL_NAME + "  TEXT, " +
                PollColumns.USER_RESPONSE + " TEXT ," +
                PollColumns.ITEM_ID + " TEXT ," +
                PollColumns.START_DATE + " INTEGER DEFAULT 0, " +
                PollColumns.END_DATE + " INTEGER DEFAULT 0, " +
                PollColumns.POLL_RESPONSE_COUNT + " INTEGER DEFAULT 0, " +
                PollColumns.POINTS + " INTEGER, " +
                PollColumns.OPTIONS + " TEXT ," +
                PollColumns.RESPONSE_OPTIONS + " TEXT ," +
                "UNIQUE (" + PollColumns.POLL_ID + ") ON CONFLICT REPLACE)");
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "poll");
    }

    /**
     * For projection poll_name this gives "select distinct poll_name from poll where poll.poll_id
     * = ? limit 1"; the caller binds the id and gets at most one row.
     */
    public static String createPollByIdQuery(String projection) {
        return "select distinct " + projection + " from " + "poll" + " where  " + "poll" + "." + PollColumns.POLL_ID + " =  ?  limit 1";
    }

    public static String createPollByItemIdQuery(String projection) {
        // Leaves one ? for the item id and orders the matching polls by name.
        return "select distinct " + projection + " from " + "poll" + " where  " + "poll" + "." +
                PollColumns.ITEM_ID + " =  ? order by " + PollTable.SORT_BY_NAME_ASC;
    }

    /**
     * Has nothing to bind: it selects polls whose item_id is NULL, ordered by name.
     */
    public static String createGlobalPollQuery(String projection) {
        return "select distinct " + projection + " from " + "poll" + " where  " + "poll" + "." +
                PollColumns.ITEM_ID + " is  null order by " + PollTable.SORT_BY_NAME_ASC;
    }

}
