package me.welretor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import me.welretor.ChannelStateManager;
import me.welretor.api.model.v2.channels.ChannelNotificationRoom;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * Counts the unread messages of the chat rooms for the message notifications. A room's count
 * column holds the index of its newest message; the user has read up to the index that
 * ChannelStateManager keeps for the room. Both are read from storage, so call this off the main
 * thread.
 */
public class ChannelUnreadMessageHandler {

    private static final String[] ROOM_PROJECTION = {
            RoomTable.RoomColumns.ROOM_ID, RoomTable.RoomColumns.TITLE, RoomTable.RoomColumns.COUNT};

    private final Context mContext;
    private final HashMap<String, ChannelNotificationRoom> mRoomUnreadMessageMap = new HashMap<>();

    public ChannelUnreadMessageHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Reads every stored room into the unread map and returns the unread total.
     */
    public int getAllChannelUnreadMessageCount() {
        mRoomUnreadMessageMap.clear();
        int total = 0;
        Cursor cursor = mContext.getContentResolver().query(RoomTable.CONTENT_URI, ROOM_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String roomId = cursor.getString(0);
                    int unread = getUnreadCount(roomId, cursor.getInt(2));
                    mRoomUnreadMessageMap.put(roomId, new ChannelNotificationRoom(cursor.getString(1), unread));
                    total += unread;
                }
            } finally {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * Records that the room's newest message now has this index (from a push); an older index
     * changes nothing. A room already in the unread map gets its count updated there too.
     */
    public void updateRoomMessageCount(String roomId, int messageIndex) {
        ContentValues values = new ContentValues();
        values.put(RoomTable.RoomColumns.COUNT, messageIndex);
        mContext.getContentResolver().update(RoomTable.CONTENT_URI, values,
                RoomTable.RoomColumns.ROOM_ID + " = ? AND " + RoomTable.RoomColumns.COUNT + " < ?",
                new String[]{roomId, String.valueOf(messageIndex)});

        ChannelNotificationRoom room = mRoomUnreadMessageMap.get(roomId);
        if (room != null) {
            mRoomUnreadMessageMap.put(roomId, new ChannelNotificationRoom(room.getTitle(),
                    Math.max(room.getUnreadMessage(), getUnreadCount(roomId, messageIndex))));
        }
    }

    /**
     * Unread rooms by room id, as last filled by getAllChannelUnreadMessageCount.
     */
    public HashMap<String, ChannelNotificationRoom> getRoomUnreadMessageMap() {
        return mRoomUnreadMessageMap;
    }

    /**
     * Messages after the last one read, e.g. newest 12 and read up to 9 gives 3. A room never
     * opened has read nothing (-1 is stored as none), and it is never below 0.
     */
    private int getUnreadCount(String roomId, int newestIndex) {
        int lastRead = Math.max(0, ChannelStateManager.getLatestReadMessageForRoomid(mContext, roomId));
        return Math.max(0, newestIndex - lastRead);
    }
}
