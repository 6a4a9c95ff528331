package me.welretor.cache.channels;

import android.content.Context;
import android.database.Cursor;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.RoomUserTable.RoomUserColumns;

/**
 * Answers room questions (which room a user shares, a room's row, its member count) from the
 * local room and room-user tables.
 */
class ChannelRoomUserManager {

    private final Context mContext;

    ChannelRoomUserManager(Context context) {
        mContext = context;
    }

    /**
     * Id of a stored room of the given type that the user is a member of, or null when there is
     * none.
     */
    String getRoomIdforUser(String userId, String type) {
        // Only the room ids are read here. Each room is then loaded with its own query so its type
        // can be checked, and the first match in cursor order is returned.
        Cursor cursor = mContext.getContentResolver().query(RoomUserTable.CONTENT_URI,
                new String[]{RoomUserColumns.ROOM_ID}, RoomUserColumns.USER_ID + " = ?", new String[]{userId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Room room = getRoomForId(cursor.getString(0));
                    if (room != null && type.equals(room.getType())) {
                        return room.getId();
                    }
                }
            } finally {
                // The finally also runs on the early return from inside the loop, so the cursor is
                // closed on every path.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 0 when the room is not stored.
     */
    int getMemberCountForRoom(String roomId) {
        Room room = getRoomForId(roomId);
        return room == null ? 0 : room.getMemberCount();
    }

    Room getRoomForId(String roomId) {
        Room room = null;
        // Only the first row is used. No row, or a null cursor, gives null.
        Cursor cursor = mContext.getContentResolver().query(RoomTable.buildRoomForIdUri(roomId), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    room = new Room(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return room;
    }
}
