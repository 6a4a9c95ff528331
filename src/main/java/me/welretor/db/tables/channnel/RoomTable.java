package me.welretor.db.tables.channnel;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * Chat rooms. Room(Cursor) reads the columns by position, so the column order of createTable is
 * part of the contract: _id, room_id, type, title, created, count, image, member_count,
 * description, sample_members, is_member, sort_order, last_message.
 */
public class RoomTable extends BaseDatabaseTable {

	/**
	 * Resolves to room. buildRoomForIdUri and buildSessionRoomMappingUri extend this path.
	 */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("room").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.room";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.room";

	public static Uri buildRoomForIdUri(String roomId) {
		return CONTENT_URI.buildUpon().appendPath(roomId).build();
	}

	/**
	 * Resolves to room/session_mapping: the links from session items to their chat rooms.
	 */
	public static Uri buildSessionRoomMappingUri() {
		// Reads go to the session_room_mapping table, not to room.
		return CONTENT_URI.buildUpon().appendPath("session_mapping").build();
	}

	public interface RoomColumns {
		String ROOM_ID = "room_id";
		String TYPE = "type";
		String TITLE = "title";
		String CREATED = "created";
		String COUNT = "count";
		String IMAGE = "image";
		String MEMBER_COUNT = "member_count";
		String DESCRIPTION = "description";
		/**
		 * Comma-separated user ids.
		 */
		String SAMPLE_MEMBERS = "sample_members";
		/**
		 * 0 or 1, default 0: the user counts as a non-member unless the insert says otherwise.
		 */
		String IS_MEMBER = "is_member";
		/**
		 * Defaults to 0 when the server gives no order.
		 */
		String SORT_ORDER = "sort_order";
		/**
		 * The last message as JSON.
		 */
		String LAST_MESSAGE = "last_message";
	}

	public interface SessionRoomMappingColumns {
		String ROOM_ID = "room_id";
		String ITEM_ID = "item_id";
	}

	/**
	 * A repeated room_id replaces the earlier row, so columns a room type does not write fall back
	 * to their defaults.
	 */
	public static void createTable(SQLiteDatabase db) {
		// Do not reorder, insert or remove columns here, because Room(Cursor) reads them by
		// position in this order. New columns go after last_message and must be read there as
		// well.
		db.execSQL("CREATE TABLE room ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RoomColumns.ROOM_ID + " TEXT NOT NULL, "
				+ RoomColumns.TYPE + " TEXT, "
				+ RoomColumns.TITLE + " TEXT, "
				+ RoomColumns.CREATED + " INTEGER DEFAULT 0, "
				+ RoomColumns.COUNT + " INTEGER DEFAULT 0, "
				+ RoomColumns.IMAGE + " TEXT, "
				+ RoomColumns.MEMBER_COUNT + " INTEGER DEFAULT 0, "
				+ RoomColumns.DESCRIPTION + " TEXT, "
				+ RoomColumns.SAMPLE_MEMBERS + " TEXT, "
				+ RoomColumns.IS_MEMBER + " INTEGER DEFAULT 0, "
				+ RoomColumns.SORT_ORDER + " INTEGER DEFAULT 0, "
				+ RoomColumns.LAST_MESSAGE + " TEXT, "
				+ "UNIQUE (" + RoomColumns.ROOM_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * A session has one room; linking it again replaces the earlier link.
	 */
	public static void createSessionRoomMappingTable(SQLiteDatabase db) {
		// Unique on item_id only. A room may serve several sessions, but each session maps to one
		// room.
		db.execSQL("CREATE TABLE session_room_mapping ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SessionRoomMappingColumns.ROOM_ID + " TEXT NOT NULL, "
				+ SessionRoomMappingColumns.ITEM_ID + " TEXT NOT NULL, "
				+ "UNIQUE (" + SessionRoomMappingColumns.ITEM_ID + ") ON CONFLICT REPLACE)");
	}

	/**
	 * Drops both tables, though they are created by separate methods.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS room");
		db.execSQL("DROP TABLE IF EXISTS session_room_mapping");
	}
}
