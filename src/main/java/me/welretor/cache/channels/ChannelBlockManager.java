/*
 * Answers block checks from a map of blocked users keyed by user id. The constructor loads the
 * table synchronously and registers a main-thread observer that reloads the map on any change
 * under the table's URI. Between reloads, addToCache and removeFromCache edit the map directly.
 * Every access locks the instance, and a reload swaps in a fresh map, so local edits not yet
 * written to the table are dropped.
 */
package me.welretor.cache.channels;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable.ChannelBlockUserColumns;

/**
 * In-memory copy of the blocked-user table, keyed by user id. Local changes apply at once; the
 * copy is read again whenever the table changes, e.g. after the blocked users are fetched.
 */
class ChannelBlockManager {

    private final Context mContext;
    /**
     * Replaced as a whole by loadCache rather than edited in place, so a reader never sees a
     * half-filled map.
     */
    private Map<String, ChannelBlockedUser> mBlockedUsers = new HashMap<>();

    ChannelBlockManager(Context context) {
        mContext = context;
        loadCache();
        // Passing true also reports changes to descendant URIs, such as single rows.
        mContext.getContentResolver().registerContentObserver(ChannelBlockUserTable.CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        loadCache();
                    }
                });
    }

    synchronized boolean isUserBlocked(String userId) {
        // A null id never counts as blocked.
        return userId != null && mBlockedUsers.containsKey(userId);
    }

    synchronized ChannelBlockedUser getBlockedUser(String userId) {
        return mBlockedUsers.get(userId);
    }

    synchronized void addToCache(ChannelBlockedUser blockedUser) {
        // A second entry for the same user replaces the first.
        mBlockedUsers.put(blockedUser.getUserId(), blockedUser);
    }

    synchronized void removeFromCache(String userId) {
        mBlockedUsers.remove(userId);
    }

    private synchronized void loadCache() {
        Map<String, ChannelBlockedUser> blockedUsers = new HashMap<>();
        Cursor cursor = mContext.getContentResolver().query(ChannelBlockUserTable.CONTENT_URI,
                new String[]{ChannelBlockUserColumns.USER_ID, ChannelBlockUserColumns.CREATED}, null, null, null);
        // A null cursor leaves the new map empty, so the swap below clears every block.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(0);
                    // Column 1 holds the creation time in epoch milliseconds; if a user id
                    // repeats, its last row wins.
                    blockedUsers.put(userId, new ChannelBlockedUser(userId, new Date(cursor.getLong(1))));
                }
            } finally {
                cursor.close();
            }
        }
        mBlockedUsers = blockedUsers;
    }
}
