/*
 * Defines the item_ratings table, its content URIs and its default sort order. The builders only
 * assemble paths under CONTENT_URI. createTable must run before ratings are stored.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Ratings given to items, one row per rating_id. user_id is the user who rated.
 */
public class ItemRatingsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_ratings").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_ratings";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.item_ratings";

	/**
	 * Newest ratings first.
	 */
	public static final String DEFAULT_SORT = ItemRatingsColumns.CREATED + " DESC";

	/**
	 * Resolves to item_ratings/item/<itemId>: the item's ratings joined with the rating users.
	 */
	public static Uri buildRatingsForItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	public interface ItemRatingsColumns {
		String RATING_ID = "rating_id";
		String ITEM_ID = "item_id";
		String USER_ID = "user_id";
		/**
		 * An integer that is 0 when the insert omits it.
		 */
		String RATING = "rating";
		String COMMENTS = "comments";
		/**
		 * DEFAULT_SORT reads this column. It defaults to 0, so under DESC a rating stored without
		 * a time sorts after every rating with a positive time.
		 */
		String CREATED = "created";
	}

	/**
	 * rating_id may be NULL. SQLite treats NULLs as distinct under UNIQUE, so rows without a
	 * rating_id never replace each other. A repeated non-null rating_id replaces the earlier row.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE item_ratings ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemRatingsColumns.RATING_ID + " TEXT, "
				+ ItemRatingsColumns.ITEM_ID + " TEXT, "
				+ ItemRatingsColumns.USER_ID + " TEXT, "
				+ ItemRatingsColumns.RATING + " INTEGER DEFAULT 0, "
				+ ItemRatingsColumns.COMMENTS + " TEXT, "
				+ ItemRatingsColumns.CREATED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + ItemRatingsColumns.RATING_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * Removes every stored rating along with the table.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS item_ratings");
	}
}
