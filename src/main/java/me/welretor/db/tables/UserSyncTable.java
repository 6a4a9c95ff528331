/*
 * Defines the user_sync table, which holds one row per action type and mapping id. Helpers produce
 * the selection and the arguments needed to delete such a row.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;
import me.welretor.model.UserAction;

public class UserSyncTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_sync").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_sync_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_user_sync_mimeType_item);

	public interface UserSyncColumns {
	
		String TYPE = "type";
		String ACTION_ID = "action_id";
		String MAPPING_ID = "mapping_id";
        String METADATA = "metadata";
        String IS_WAITLISTED = "is_waitlisted";
	}
	
	public static void createTable(SQLiteDatabase db) {
		 // IF NOT EXISTS makes repeat calls harmless. The unique pair (type, mapping_id) means a
		 // newer row for the same action and mapping replaces the older one.
		 db.execSQL("CREATE TABLE IF NOT EXISTS " + "user_sync"                   + " ("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		 				+ UserSyncColumns.TYPE  + " INTEGER NOT NULL,"
		 				+ UserSyncColumns.ACTION_ID    + " TEXT,"
		                + UserSyncColumns.MAPPING_ID    + " TEXT NOT NULL,"
                        + UserSyncColumns.METADATA      + " TEXT,"
                        + UserSyncColumns.IS_WAITLISTED + " INTEGER, "
		                + "UNIQUE ( " + UserSyncColumns.TYPE + "," + UserSyncColumns.MAPPING_ID + ") ON CONFLICT REPLACE)");
	}

	public static String createDeleteSQLSelection(){
		// Has two placeholders, bound in order by the array from createDeleteSQLSelectionArgs.
		return "type = ? AND mapping_id = ? ";
	}

	public static String[] createDeleteSQLSelectionArgs(UserAction action, String mappingId){
		// type is passed as the enum ordinal in text form, so the third constant gives "2", and
		// SQLite converts it to a number to compare with the INTEGER column. Reordering the
		// UserAction constants changes these numbers, and rows already stored would then no longer
		// match.
		return new String[]{"" + action.ordinal(), mappingId};
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "user_sync");
	}

}
