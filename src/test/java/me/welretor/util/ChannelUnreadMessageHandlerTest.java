package me.welretor.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.AppDriver;
import me.welretor.ChannelStateManager;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomTable.RoomColumns;
import me.welretor.model.Admin;

@RunWith(RobolectricTestRunner.class)
public class ChannelUnreadMessageHandlerTest {

    private Context mContext;

    @Before
    public void eventWithThreeRooms() {
        mContext = RuntimeEnvironment.getApplication();
        AppDriver.forgetSingletons(EventConfigManager.class);
        Admin event = new Admin();
        event.setId("event-1");
        StateManager.setCurrentEvent(mContext, event);
        addRoom("A", "Speakers", 12);
        addRoom("B", "Lunch", 3);
        addRoom("C", "Quiet", 4);
        ChannelStateManager.setLatestMessageForRoomId(mContext, "A", 9);
        // B was never opened; C was read past its stored newest index
        ChannelStateManager.setLatestMessageForRoomId(mContext, "C", 6);
    }

    @Test
    public void unreadAreTheMessagesAfterTheLastReadAndNeverBelowZero() {
        ChannelUnreadMessageHandler handler = new ChannelUnreadMessageHandler(mContext);

        assertEquals(3 + 3 + 0, handler.getAllChannelUnreadMessageCount());
        assertEquals(3, handler.getRoomUnreadMessageMap().get("A").getUnreadMessage());
        assertEquals("Speakers", handler.getRoomUnreadMessageMap().get("A").getTitle());
        assertEquals(0, handler.getRoomUnreadMessageMap().get("C").getUnreadMessage());
    }

    @Test
    public void aPushedIndexRaisesTheCountButAnOlderOneChangesNothing() {
        ChannelUnreadMessageHandler handler = new ChannelUnreadMessageHandler(mContext);
        handler.getAllChannelUnreadMessageCount();

        handler.updateRoomMessageCount("A", 10);
        assertEquals(12, storedCount("A"));
        assertEquals(3, handler.getRoomUnreadMessageMap().get("A").getUnreadMessage());

        handler.updateRoomMessageCount("A", 15);
        handler.updateRoomMessageCount("B", 7);
        assertEquals(15, storedCount("A"));
        assertEquals(6, handler.getRoomUnreadMessageMap().get("A").getUnreadMessage());
        assertEquals(7, handler.getRoomUnreadMessageMap().get("B").getUnreadMessage());

        // a new handler reads the raised counts back from storage
        assertEquals(6 + 7 + 0, new ChannelUnreadMessageHandler(mContext).getAllChannelUnreadMessageCount());
    }

    private void addRoom(String roomId, String title, int count) {
        ContentValues values = new ContentValues();
        values.put(RoomColumns.ROOM_ID, roomId);
        values.put(RoomColumns.TITLE, title);
        values.put(RoomColumns.COUNT, count);
        mContext.getContentResolver().insert(RoomTable.CONTENT_URI, values);
    }

    private int storedCount(String roomId) {
        Cursor cursor = mContext.getContentResolver().query(RoomTable.CONTENT_URI, new String[]{RoomColumns.COUNT},
                RoomColumns.ROOM_ID + " = ?", new String[]{roomId}, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
