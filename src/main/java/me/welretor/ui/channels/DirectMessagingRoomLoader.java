/*
 * Builds the direct message list off the main thread. Each GROUP room row is read, and its other
 * member is found through the room-user table and then the user table. Rooms with no stored other
 * member, or with a blocked one, are dropped. The rest are sorted newest first. onStartLoading
 * delivers the cached list, registers a content observer on the room table once, and reloads when
 * the table changed or nothing is cached. onReset unregisters the observer and drops the cache.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.RoomUserTable.RoomUserColumns;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Loads the direct message ("GROUP") rooms with the other member of each, newest message first,
 * leaving out rooms with blocked users; reloads when the room table changes.
 */
public class DirectMessagingRoomLoader extends AsyncTaskLoader<List<DirectMessagingViewModel>> {

    /**
     * Used only to drop rooms whose other member is blocked.
     */
    private final MessagingManager mMessagingManager;
    /**
     * Last delivered list, handed back on restart without querying again.
     */
    private List<DirectMessagingViewModel> mData;
    /**
     * Registered on the first start and unregistered on reset, so each start/reset cycle has one
     * registration.
     */
    private ContentObserver mObserver;

    public DirectMessagingRoomLoader(Context context, MessagingManager messagingManager) {
        super(context);
        mMessagingManager = messagingManager;
    }

    @Override
    public List<DirectMessagingViewModel> loadInBackground() {
        List<DirectMessagingViewModel> rooms = new ArrayList<>();
        // Passed to the member query so the signed-in user is never returned as the other member.
        String currentUserId = StateManager.getUserId(getContext());
        Cursor cursor = getContext().getContentResolver().query(RoomTable.CONTENT_URI, null,
                RoomTable.RoomColumns.TYPE + " = ?", new String[]{"GROUP"}, null);
        // A null cursor yields an empty list, not null.
        if (cursor == null) {
            return rooms;
        }
        try {
            while (cursor.moveToNext()) {
                Room room = new Room(cursor);
                User user = loadOtherMember(room.getId(), currentUserId);
                if (user != null && !mMessagingManager.isUserBlocked(user.getUserId())) {
                    String lastMessage = null;
                    Date time = room.getCreated();
                    Message message = room.getLastMessage();
                    if (message != null) {
                        // A last message without data gives null text but still supplies its own
                        // time.
                        lastMessage = message.getData() == null ? null : message.getData().getBody();
                        time = message.getCreated();
                    }
                    rooms.add(new DirectMessagingViewModel(room.getId(), user, lastMessage, time));
                }
            }
        } finally {
            cursor.close();
        }
        // Null times count as 0 and so sort last. Times 10:00, null and 12:00 come out as 12:00,
        // 10:00, null, because Long.compare takes the second item first, which gives descending
        // order.
        Collections.sort(rooms, new Comparator<DirectMessagingViewModel>() {
            @Override
            public int compare(DirectMessagingViewModel first, DirectMessagingViewModel second) {
                long firstTime = first.lastMessageTime == null ? 0 : first.lastMessageTime.getTime();
                long secondTime = second.lastMessageTime == null ? 0 : second.lastMessageTime.getTime();
                return Long.compare(secondTime, firstTime);
            }
        });
        return rooms;
    }

    @Override
    public void deliverResult(List<DirectMessagingViewModel> data) {
        // A result that finishes after reset is discarded.
        if (isReset()) {
            return;
        }
        mData = data;
        // While stopped the result is only cached, and the next start delivers it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            // With notifyForDescendants true, changes under child URIs of the room table also
            // trigger a reload.
            getContext().getContentResolver().registerContentObserver(RoomTable.CONTENT_URI, true, mObserver);
        }
        // takeContentChanged is true when the observer fired while the loader was stopped, so
        // changes missed while stopped still cause one reload.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * The member of the room that is not the signed-in user, read from the user table; null when
     * that user is not stored.
     */
    private User loadOtherMember(String roomId, String currentUserId) {
        // The selection excludes the signed-in user's id.
        Cursor memberCursor = getContext().getContentResolver().query(RoomUserTable.buildRoomUserForRoomIdUri(roomId),
                new String[]{RoomUserColumns.USER_ID}, RoomUserColumns.USER_ID + " != ?", new String[]{currentUserId}, null);
        if (memberCursor == null) {
            return null;
        }
        try {
            // A room with no other member row yields null, which drops the room.
            if (!memberCursor.moveToFirst()) {
                return null;
            }
            // Only the first other member row is used.
            Cursor userCursor = getContext().getContentResolver().query(UserTable.buildGetByUserId(memberCursor.getString(0)),
                    UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
            if (userCursor != null) {
                try {
                    if (userCursor.moveToFirst()) {
                        return User.createChannelProfileCardCursor(userCursor);
                    }
                } finally {
                    userCursor.close();
                }
            }
            return null;
        } finally {
            memberCursor.close();
        }
    }
}
