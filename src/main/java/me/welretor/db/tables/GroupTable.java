package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * User groups (interest tags) of the event. Hard-coded groups are the ones the event defines for
 * its own use; users pick their tags only among the others.
 */
public class GroupTable extends BaseDatabaseTable {

	/**
	 * The table is named user_group, because a plain group would need quoting as an SQL keyword.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_group").build();
	/**
	 * Resolves to user_group/not_hardcoded: the groups a user may pick.
	 */
	public static final Uri NOT_HARDCODED_URI = CONTENT_URI.buildUpon().appendPath("not_hardcoded").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_group";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user_group";

	public interface GroupColumns {
		String GROUP_ID = "group_id";
		String GROUP_NAME = "group_name";
		/**
		 * Defaults to 0, so a group inserted without this column counts as one users may pick.
		 */
		String IS_HARDCODED = "is_hardcoded";
	}

	public static void createTable(SQLiteDatabase db) {
		// group_id is stored as INTEGER, unlike the TEXT ids of the other tables.
		db.execSQL("CREATE TABLE user_group ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ GroupColumns.GROUP_ID + " INTEGER NOT NULL, "
				+ GroupColumns.GROUP_NAME + " TEXT, "
				+ GroupColumns.IS_HARDCODED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + GroupColumns.GROUP_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS user_group");
	}
}
