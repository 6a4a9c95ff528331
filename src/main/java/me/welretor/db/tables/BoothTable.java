package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Booths and rooms drawn on the venue maps, each on one map level. Items sit at a booth when
 * their location or booth identifier names it.
 */
public class BoothTable extends BaseDatabaseTable {

	/**
	 * Resolves to booth. buildBoothAll extends this path.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("booth").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.booth";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.booth";

	/**
	 * Resolves to booth/all: every booth, once per item that sits at it (a booth without items
	 * gives one row with NULL item columns).
	 */
	public static Uri buildBoothAll() {
		return CONTENT_URI.buildUpon().appendPath("all").build();
	}

	public interface BoothColumns {
		String BOOTH_ID = "booth_id";
		String NAME = "booth_name";
		String LEVEL_ID = "level_id";
	}

	public static void createTable(SQLiteDatabase db) {
		// A repeated booth_id deletes the earlier row and inserts a new one, so the booth gets a
		// new _id.
		db.execSQL("CREATE TABLE booth ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BoothColumns.BOOTH_ID + " TEXT NOT NULL, "
				+ BoothColumns.NAME + " TEXT, "
				+ BoothColumns.LEVEL_ID + " TEXT, "
				+ "UNIQUE (" + BoothColumns.BOOTH_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS booth");
	}
}
