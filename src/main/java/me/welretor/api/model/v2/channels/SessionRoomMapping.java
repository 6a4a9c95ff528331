package me.welretor.api.model.v2.channels;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import me.welretor.db.tables.channnel.RoomTable;

/**
 * Links a session item to its chat room, so the session screen can find the room again.
 */
public class SessionRoomMapping {

    private final String roomId;
    private final String itemId;

    public SessionRoomMapping(String roomId, String itemId) {
        this.roomId = roomId;
        this.itemId = itemId;
    }

    /**
     * Inserts the link; it is meant to go in the same batch as the room itself.
     */
    public ArrayList<ContentProviderOperation> getContentProviderOperation() {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The room id is written as a plain value, not a back reference, so the room's id must be
        // known before the batch runs.
        batch.add(ContentProviderOperation.newInsert(RoomTable.buildSessionRoomMappingUri())
                .withValue(RoomTable.SessionRoomMappingColumns.ROOM_ID, roomId)
                .withValue(RoomTable.SessionRoomMappingColumns.ITEM_ID, itemId)
                .build());
        return batch;
    }
}
