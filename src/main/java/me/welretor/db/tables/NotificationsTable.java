/*
 * Defines the notifications table and its single content URI. The class has no path builders, so
 * every row is reached through the plain CONTENT_URI. createTable must run before any notification
 * is stored.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * In-app notifications, one row per notification_id. notification_is_hidden marks a notification
 * the user has read or cleared.
 */
public class NotificationsTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("notifications").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.notifications";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.notifications";

	public interface NotificationsColumns {
		String ID = "notification_id";
		String TYPE = "notification_type";
		String TEXT = "notification_text";
		/**
		 * The user id of the notification's source.
		 */
		String SOURCE = "notification_source";
		String POST_IMAGE_URL = "notification_post_image_url";
		String URL = "notification_url";
		/**
		 * Holds 0 or 1 and defaults to 0, so a newly stored notification stays visible until this
		 * flag is set.
		 */
		String IS_HIDDEN = "notification_is_hidden";
		/**
		 * An integer that falls back to 0 when the insert leaves it out.
		 */
		String UPDATED = "notification_updated";
	}

	/**
	 * A repeated notification_id replaces the earlier row. If the new values omit
	 * notification_is_hidden, a notification the user had hidden comes back with the flag at 0 and
	 * shows again.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE notifications ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NotificationsColumns.ID + " TEXT NOT NULL, "
				+ NotificationsColumns.TYPE + " TEXT, "
				+ NotificationsColumns.TEXT + " TEXT, "
				+ NotificationsColumns.SOURCE + " TEXT, "
				+ NotificationsColumns.POST_IMAGE_URL + " TEXT, "
				+ NotificationsColumns.URL + " TEXT, "
				+ NotificationsColumns.IS_HIDDEN + " INTEGER DEFAULT 0, "
				+ NotificationsColumns.UPDATED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + NotificationsColumns.ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * Removes every notification along with the table.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS notifications");
	}
}
