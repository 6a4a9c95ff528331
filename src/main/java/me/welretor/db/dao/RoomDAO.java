package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * Writes chat rooms to the provider.
 */
public class RoomDAO {

    /**
     * Applies every room's operations (an insert with its members, or the deletes of a disabled
     * room) in one batch.
     */
    public void cacheAll(Context context, List<Room> rooms) throws IOException, RemoteException, OperationApplicationException {
        // applyBatch takes an ArrayList, so parseRooms must return one; any other List type fails
        // this cast.
        ArrayList<ContentProviderOperation> operations = (ArrayList<ContentProviderOperation>) new RemoteContentHandler().parseRooms(rooms);
        // All rooms go to the provider named by the authority string in a single call.
        context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), operations);
    }

    /**
     * Builds the update of the room's membership flag and member count after the user joined or
     * left it.
     */
    public ArrayList<ContentProviderOperation> updateRoomMembership(String roomId, boolean isJoined, int memberCount) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The membership flag is stored as 1 or 0; the count is written as passed, not counted
        // from members.
        operations.add(ContentProviderOperation.newUpdate(RoomTable.buildRoomForIdUri(roomId))
                .withValue(RoomTable.RoomColumns.IS_MEMBER, isJoined ? 1 : 0)
                .withValue(RoomTable.RoomColumns.MEMBER_COUNT, memberCount)
                .build());
        return operations;
    }
}
