package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * Writes chat rooms to the provider.
 */
public class RoomDAO {

    /**
     * Applies every room's own operations (an insert, or the deletes of a disabled room) in one
     * batch.
     */
    public void cacheAll(Context context, List<Room> rooms) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Room room : rooms) {
            operations.addAll(room.getContentProviderOperation());
        }
        context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), operations);
    }

    /**
     * Builds the update of the room's membership flag and member count after the user joined or
     * left it.
     */
    public ArrayList<ContentProviderOperation> updateRoomMembership(String roomId, boolean isJoined, int memberCount) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(RoomTable.buildRoomForIdUri(roomId))
                .withValue(RoomTable.RoomColumns.IS_MEMBER, isJoined ? 1 : 0)
                .withValue(RoomTable.RoomColumns.MEMBER_COUNT, memberCount)
                .build());
        return operations;
    }
}
