package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * Chat messages, one row per (room_id, message_index). An outgoing message is stored under a
 * provisional index first and moved to the server's index once it is sent.
 */
public class MessageTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("message").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.message";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.message";

	/**
	 * Oldest message first, the order a conversation is read in.
	 */
	public static final String DEFAULT_SORT = MessageColumns.INDEX + " ASC";

	/**
	 * Resolves to message/room/<roomId>: the messages of one room.
	 */
	public static Uri buildMessageForRoomIdUri(String roomId) {
		return CONTENT_URI.buildUpon().appendPath("room").appendPath(roomId).build();
	}

	public interface MessageColumns {
		String ROOM_ID = "room_id";
		/**
		 * Sort key of DEFAULT_SORT. It is NOT NULL, so every stored message needs one, provisional
		 * or not.
		 */
		String INDEX = "message_index";
		String TYPE = "type";
		/**
		 * The message data, stored as its text body.
		 */
		String DATA = "body";
		String USER_ID = "user_id";
		/**
		 * Defaults to 0 when no creation time is given.
		 */
		String CREATED = "created";
		/**
		 * Send status: 0 sent, 1 failed to send.
		 */
		String STATUS = "status";
	}

	public static void createTable(SQLiteDatabase db) {
		// Any insert with an index already used in the room replaces that message. A provisional
		// index must therefore not clash with an index from the server.
		db.execSQL("CREATE TABLE message ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MessageColumns.ROOM_ID + " TEXT NOT NULL, "
				+ MessageColumns.INDEX + " INTEGER NOT NULL, "
				+ MessageColumns.TYPE + " TEXT, "
				+ MessageColumns.DATA + " TEXT, "
				+ MessageColumns.USER_ID + " TEXT, "
				+ MessageColumns.CREATED + " INTEGER DEFAULT 0, "
				+ MessageColumns.STATUS + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + MessageColumns.ROOM_ID + ", " + MessageColumns.INDEX + ") ON CONFLICT REPLACE)");
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS message");
	}
}
