/*
 * Stores beacon messages and builds the content URIs that select them, either by path segments or
 * by query parameters for a beacon UUID, its major and minor ids and an optional time window.
 * upsertValues writes a batch of rows inside one transaction. For each row it takes the has_seen
 * value from the row already stored under the same beacon_message_id, so refreshing message data
 * does not reset whether a message was seen. A failure on any row rolls back the whole batch and
 * is logged, not thrown.
 */
package me.welretor.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.util.DDLog;

/**
 * BeaconMessagesTable stores the messages attached to beacons
 */
public class BeaconMessagesTable extends BaseDatabaseTable {


    /**
     * Sorts by _id, which is insertion order among current rows; replaced rows get a new _id and
     * so move to the end.
     */
    public static final String DEFAULT_SORT = "_id";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("beacon_messages").build();
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_beacon_messages_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_beacon_messages_mimeType_item);
    /**
     * These five names are URI query parameter keys used by the builders below, not column names;
     * the matching columns are named in BeaconMessagesColumns.
     */
    public static final String BEACON_MESSAGE_BEACON_ID            = "beaconMessageUUId";
    public static final String BEACON_MESSAGE_MAJOR_ID             = "beaconMessageMajorId";
    public static final String BEACON_MESSAGE_MINOR_ID             = "beaconMessageMinorId";
    public static final String BEACON_MESSAGE_START_TIME                = "beaconMessageStartTime";
    public static final String BEACON_MESSAGE_END_TIME                  = "beaconMessageEndTime";
    /**
     * Build the URI for a single beacon message
     */
    public static Uri buildBeaconMesssageForIdUri(String beaconMessageId) {
        // Yields beacon_messages/<beaconMessageId>, with the id encoded as a single path segment.
        return CONTENT_URI.buildUpon().appendPath(beaconMessageId).build();
    }

    /**
     * Build the URI for querying the unique beacon UUIDs.
     */
    public static Uri buildBeaconMesssageUniqueUUIDUri() {
        return CONTENT_URI.buildUpon().appendPath("beacon_id").build();
    }

    /**
     * Build the URI used to update beacons
     */
    public static Uri buildUpdateBeaconUri() {
        return CONTENT_URI.buildUpon().appendPath("update_beacons").build();
    }
    /**
     * Build the URI for returning a list of all beacon messages available for a specific beacon
     */
    public static Uri buildMessagesForBeaconIdUri(String beaconId) {
        // CONTENT_URI already ends in beacon_messages, so the result is
        // beacon_messages/beacon_messages/<beaconId>.
        return CONTENT_URI.buildUpon().appendPath("beacon_messages").appendPath(beaconId).build();
    }

    /**
     * Build the URI for returning beacon messages available for a specific beacon and its corresponding major, minor IDs.
     */
    public static Uri buildMesssageForMajorAndMinorIdsUri(int majorId, int minorId, String uuid) {
        Uri.Builder uri = CONTENT_URI.buildUpon();
        // The ""+ concatenation turns a null uuid into the text "null", and ints become decimal
        // text, so majorId 7 is sent as "7".
        uri.appendQueryParameter(BEACON_MESSAGE_BEACON_ID, ""+uuid);
        uri.appendQueryParameter(BEACON_MESSAGE_MAJOR_ID, ""+majorId);
        uri.appendQueryParameter(BEACON_MESSAGE_MINOR_ID, ""+minorId);
        return uri.build();
    }

    /**
     * Build the URI for returning beacon messages available for a specific beacon and its corresponding major, minor IDs that are within the start and end times
     */
    public static Uri buildMesssageForMajorAndMinorIdsStartEndTimeUri(String uuid, int majorId, int minorId, long startTime, long endTime) {
        Uri.Builder uri = CONTENT_URI.buildUpon();
        uri.appendQueryParameter(BEACON_MESSAGE_MAJOR_ID, ""+majorId);
        uri.appendQueryParameter(BEACON_MESSAGE_MINOR_ID, ""+minorId);
        uri.appendQueryParameter(BEACON_MESSAGE_BEACON_ID, uuid);

        // Time bounds are added only when both are non-zero. For example, start 0 with end 1700
        // adds neither parameter, and the URI then carries only the UUID, major and minor ids.
        if (startTime!=0 && endTime!=0) {
            uri.appendQueryParameter(BEACON_MESSAGE_START_TIME, ""+startTime);
            uri.appendQueryParameter(BEACON_MESSAGE_END_TIME, ""+endTime);
        }
        return uri.build();
    }

    public static void createTable(SQLiteDatabase db) {

        // UNIQUE on beacon_message_id alone with ON CONFLICT REPLACE keeps one row per message id.
        // start_time and end_time are TEXT columns, and has_seen starts at 0 for new rows.
        db.execSQL("CREATE TABLE beacon_messages ( "
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +BeaconMessagesColumns.BEACON_MESSAGE_ID	+ " INTEGER, "
                +BeaconMessagesColumns.BEACON_ID 	+ " TEXT NOT NULL, "
                +BeaconMessagesColumns.MAJOR_ID 				+ " INTEGER, "
                +BeaconMessagesColumns.MINOR_ID 	+ " INTEGER, "
                +BeaconMessagesColumns.BEACON_MESSAGE_TYPE + " INTEGER, "
                +BeaconMessagesColumns.SECONDS_TO_TRIGGER + " INTEGER, "
                +BeaconMessagesColumns.NAME + " TEXT, "
                +BeaconMessagesColumns.TITLE + " TEXT, "
                +BeaconMessagesColumns.BODY + " TEXT, "
                +BeaconMessagesColumns.START_TIME + " TEXT,"
                +BeaconMessagesColumns.END_TIME + " TEXT,"
                +BeaconMessagesColumns.ACTION_BUTTON_TEXT + " TEXT, "
                +BeaconMessagesColumns.ACTION_BUTTON_LINK + " TEXT, "
                +BeaconMessagesColumns.HAS_SEEN + " INTEGER DEFAULT 0, "
                +"UNIQUE ("+BeaconMessagesColumns.BEACON_MESSAGE_ID +") ON CONFLICT REPLACE)");


    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS beacon_messages");
    }

    /**
     * Inserts or replaces the given messages while keeping the stored has_seen flag of existing rows.
     */
    public static void upsertValues(SQLiteDatabase db, List<ContentValues> values) {

        final String hasSeenColumn = BeaconMessagesColumns.HAS_SEEN;
        final String tableName     = "beacon_messages";
        // Resolves to the stored has_seen of the row with the same message id, or to a fallback
        // when no such row exists. Both ? are bound after the column values, at the two args.add
        // calls below.
        final String sqlSeenTemplate = String.format("COALESCE((SELECT %s FROM %s WHERE %s = ?), ?)", hasSeenColumn, tableName, BeaconMessagesColumns.BEACON_MESSAGE_ID);

        StringBuilder cols     = new StringBuilder();
        StringBuilder colArgs  = new StringBuilder();

        List<String> args            = new ArrayList<>();

        try {
            db.beginTransaction();

            // The builders and args are reused for each ContentValues: the builders are emptied
            // here and args is cleared after each execSQL, so no values leak between rows.
            for (ContentValues cv : values) {
                cols.delete(0,cols.length());
                colArgs.delete(0,colArgs.length());
                String id        = null;
                String sqlSeenPlaceholder = null;

                for (String col : cv.keySet()) {

                    // Any has_seen supplied by the caller is ignored; the value written always
                    // comes from the COALESCE subquery.
                    if ( col.equals(hasSeenColumn) ) continue;

                    Object valueObject = cv.get(col);

                    if ( col.equals( BeaconMessagesColumns.BEACON_MESSAGE_ID ) ) {
                        // A null value here, or in any other column, is bound as SQL NULL.
                        id = valueObject == null ? null : valueObject.toString();
                        // The template has no format specifiers left, so this call returns the
                        // template text unchanged and valueObject is not placed into the SQL; the
                        // id reaches the subquery only as a bound argument.
                        sqlSeenPlaceholder = String.format(sqlSeenTemplate, valueObject);
                    }

                    // The trailing ", " stays in place on purpose, because has_seen is appended
                    // after the last collected column in the INSERT statement below.
                    cols.append(col).append(", ");
                    colArgs.append("?").append(", ");
                    args.add(valueObject == null ? null : valueObject.toString());
                }

                // Example: {beacon_message_id=5, title=Hi} gives INSERT OR REPLACE INTO
                // beacon_messages (beacon_message_id, title,  has_seen) VALUES (?, ?,
                // COALESCE((SELECT has_seen FROM beacon_messages WHERE beacon_message_id = ?), ?))
                // with args 5, Hi, 5, 0. Columns and args are filled in the same loop, so their
                // order matches whatever order keySet yields.
                final String sqlQuery =  String.format("INSERT OR REPLACE INTO %s (%s %s) VALUES (%s %s) ",tableName, cols.toString(), hasSeenColumn, colArgs.toString(), sqlSeenPlaceholder);

                args.add(id);
                // The fallback 0 marks a message whose id has no existing row as unseen.
                args.add(Integer.toString(0));

                // Every value is bound as text; the INTEGER columns' type affinity turns numeric
                // text such as "5" back into integers when it is stored. The VALUES expressions,
                // including the subquery, are evaluated before the old row is replaced, so they
                // read its has_seen.
                db.execSQL(sqlQuery, args.toArray(new String[args.size()]));

                args.clear();
            }
            // Reached only when every row succeeded; any exception skips it, so endTransaction
            // rolls back every row written by this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is only logged; callers get no signal that the batch was discarded.
            DDLog.e("Exception while caching beacon messages");
        } finally {
            // A failure while ending the transaction is logged here instead of propagating out of
            // the finally block.
            try {
                db.endTransaction();
            } catch (RuntimeException e) {
                DDLog.e("Exception while ending transaction for caching beacon messages");
            }
        }
    }

    public interface BeaconMessagesColumns {
        String BEACON_MESSAGE_ID = "beacon_message_id";
        String BEACON_ID = "beacon_id";
        String MAJOR_ID = "major_id";
        String MINOR_ID = "minor_id";
        String BEACON_MESSAGE_TYPE = "beacon_message_type";
        String SECONDS_TO_TRIGGER = "seconds_to_trigger";
        String NAME = "name";
        String TITLE = "title";
        String BODY = "body";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
        String ACTION_BUTTON_TEXT = "action_button_text";
        String ACTION_BUTTON_LINK = "action_button_link";
        String HAS_SEEN = "has_seen";
    }
}
