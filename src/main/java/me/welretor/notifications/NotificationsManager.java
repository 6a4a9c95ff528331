/*
 * Sets the hidden flag on stored notification rows through the content resolver, then posts a
 * NotificationCountUpdateEvent on the default EventBus so that listeners can refresh the unread
 * badge. Marking one row recounts the rows that still have the flag at 0. Marking all of them
 * posts zero without a query, because the update has just changed every row that was at 0.
 */
package me.welretor.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.greenrobot.event.EventBus;

import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.NotificationsTable.NotificationsColumns;
import me.welretor.events.NotificationCountUpdateEvent;

/**
 * Marks stored notifications as read (hidden) and tells the badge the new unread count.
 */
public class NotificationsManager {

    private final Context mContext;

    public NotificationsManager(Context context) {
        // Keeping the application context lets the manager outlive the screen that created it.
        mContext = context.getApplicationContext();
    }

    public void markNotificationAsRead(String notificationId) {
        ContentValues values = new ContentValues();
        values.put(NotificationsColumns.IS_HIDDEN, 1);
        // Rows are matched by ID; an unknown id changes no rows, but a fresh count is still
        // posted.
        mContext.getContentResolver().update(NotificationsTable.CONTENT_URI, values,
                NotificationsColumns.ID + " = ?", new String[]{notificationId});
        postUnreadCount();
    }

    public void markAllNotificationAsRead() {
        ContentValues values = new ContentValues();
        values.put(NotificationsColumns.IS_HIDDEN, 1);
        // Only rows still at 0 are changed, which is why the count posted next can be zero without
        // querying.
        mContext.getContentResolver().update(NotificationsTable.CONTENT_URI, values,
                NotificationsColumns.IS_HIDDEN + " = ?", new String[]{"0"});
        EventBus.getDefault().post(new NotificationCountUpdateEvent(0));
    }

    private void postUnreadCount() {
        int unreadCount = 0;
        // Only the ID column is asked for, since just the row count matters; a null cursor leaves
        // the count at 0.
        Cursor cursor = mContext.getContentResolver().query(NotificationsTable.CONTENT_URI,
                new String[]{NotificationsColumns.ID}, NotificationsColumns.IS_HIDDEN + " = ?", new String[]{"0"}, null);
        if (cursor != null) {
            unreadCount = cursor.getCount();
            cursor.close();
        }
        EventBus.getDefault().post(new NotificationCountUpdateEvent(unreadCount));
    }
}
