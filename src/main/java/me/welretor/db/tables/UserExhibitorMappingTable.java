/*
 * Defines a table that maps item ids to user ids. It provides Uris that fetch either the full user
 * rows or only the user ids for one exhibitor id, which is stored in item_id.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class UserExhibitorMappingTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_exhibitor_mapping").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_exhibitor_mapping_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);

	public static Uri buildMappingIdUri(String mappingId) {
		return CONTENT_URI.buildUpon().appendPath(mappingId).build();
	}

    /**
     * Last path segment that tells the two exhibitor Uris apart.
     */
    public static final String USER_IDS = "user_ids";

    public static final String USERS = "users";

	/**
	 * Exhibitor 12 gives .../user_exhibitor_mapping/item/12/users; the ids variant below ends in
	 * user_ids instead.
	 */
	public static Uri buildGetLocalBoothStaffUsersByExhibitorId(String exhibitorId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(exhibitorId).appendPath(USERS).build();
	}

    public static Uri buildGetBoothStaffUserIdsByExhibitorId(String exhibitorId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(exhibitorId).appendPath(USER_IDS).build();
    }

    public interface UserExhibitorColumns {
	
		String MAPPING_ID = "mapping_id";
		String ITEM_ID = "item_id";
        String USER_ID = "user_id";
	}
	
	public static void createTable(SQLiteDatabase db) {
		 // The pair (item_id, user_id) is unique, so a user is linked to an item only once and
		 // adding the link again replaces the row. mapping_id is stored as INTEGER, while the
		 // other ids are TEXT.
		 db.execSQL("CREATE TABLE " + "user_exhibitor_mapping"          + " ("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		 				+ UserExhibitorColumns.MAPPING_ID   + " INTEGER, "
		 				+ UserExhibitorColumns.ITEM_ID    + " TEXT, "
                        + UserExhibitorColumns.USER_ID    + " TEXT, "
		                + " UNIQUE (" + UserExhibitorColumns.ITEM_ID +", "+ UserExhibitorColumns.USER_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "user_exhibitor_mapping");
	}

}
