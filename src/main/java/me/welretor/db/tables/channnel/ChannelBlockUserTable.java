/*
 * Defines the channel_block_user table and its content URIs. The builder only appends a user id to
 * CONTENT_URI.
 */
package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * Users the current user has blocked in chat, one row per user_id.
 */
public class ChannelBlockUserTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("channel_block_user").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.channel_block_user";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.channel_block_user";

	/**
	 * Resolves to channel_block_user/<userId>, with the id as one encoded path segment.
	 */
	public static Uri buildChannelUserForUserId(String userId) {
		return CONTENT_URI.buildUpon().appendPath(userId).build();
	}

	public interface ChannelBlockUserColumns {
		String USER_ID = "user_id";
		/**
		 * An integer that is 0 when the insert omits it.
		 */
		String CREATED = "created";
	}

	/**
	 * Blocking the same user again replaces the row instead of adding a second one. created then
	 * takes the new value, or 0 if none is given.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE channel_block_user ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ChannelBlockUserColumns.USER_ID + " TEXT NOT NULL, "
				+ ChannelBlockUserColumns.CREATED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + ChannelBlockUserColumns.USER_ID + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS channel_block_user");
	}
}
