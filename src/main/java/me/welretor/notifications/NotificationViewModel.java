package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Date;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.db.tables.NotificationsTable.NotificationsColumns;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * One notification row: its text, the user it came from, an optional post image and the route a
 * tap opens. A hidden notification is one the user has read or cleared.
 */
public class NotificationViewModel {

    private final String mId;
    private final String mText;
    private final String mSourceUserId;
    private final String mPostImageUrl;
    private final String mRoute;
    private final boolean mIsHidden;
    private final Date mUpdated;
    private User mSource;

    /**
     * Columns are read by name, so any projection holding them will do.
     */
    public NotificationViewModel(Cursor cursor) {
        mId = getString(cursor, NotificationsColumns.ID);
        mText = getString(cursor, NotificationsColumns.TEXT);
        mSourceUserId = getString(cursor, NotificationsColumns.SOURCE);
        mPostImageUrl = getString(cursor, NotificationsColumns.POST_IMAGE_URL);
        mRoute = getString(cursor, NotificationsColumns.URL);
        // Only the text "1" counts as hidden; NULL, "0" or a missing column means visible.
        mIsHidden = "1".equals(getString(cursor, NotificationsColumns.IS_HIDDEN));
        String updated = getString(cursor, NotificationsColumns.UPDATED);
        // The column holds epoch milliseconds as text, so "1000" is one second after the epoch.
        // Blank, "0" or a missing column gives null; non-numeric text throws
        // NumberFormatException.
        mUpdated = StringUtils.isBlank(updated) || "0".equals(updated) ? null : new Date(Long.parseLong(updated));
    }

    public String getId() {
        return mId;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public String getPostImageUrl() {
        return mPostImageUrl;
    }

    public Date getUpdated() {
        return mUpdated;
    }

    /**
     * The user the notification came from, read from the user table; null for notifications from
     * the event itself or from users not stored.
     */
    public User getSource() {
        // Loaded lazily and cached. A user not found leaves mSource null, so every later call
        // queries again on the calling thread.
        if (mSource == null && StringUtils.isNotBlank(mSourceUserId)) {
            Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(UserTable.buildGetByUserId(mSourceUserId),
                    UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used.
                    if (cursor.moveToFirst()) {
                        mSource = User.createChannelProfileCardCursor(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return mSource;
    }

    /**
     * The sender's name (or the app's name) in bold, followed by the notification text.
     */
    public CharSequence getFullNotificationSpan(String appName, Context context) {
        User source = getSource();
        // A stored user with no names and no user name gives an empty sender, which is then left
        // out together with its trailing space.
        String sender = source != null ? source.createUserViewName() : appName;
        SpannableStringBuilder span = new SpannableStringBuilder();
        if (StringUtils.isNotBlank(sender)) {
            span.append(sender);
            // The bold span covers only the sender. EXCLUSIVE_EXCLUSIVE keeps the space and text
            // appended after it from being bold.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(" ");
        }
        if (mText != null) {
            span.append(mText);
        }
        return span;
    }

    /**
     * The screen of the notification's route, or null when it has none.
     */
    public Intent getNotificationIntent(Context context) {
        // A blank route gives null, so callers must handle a notification that opens nothing.
        return StringUtils.isBlank(mRoute) ? null : RouteHelper.getIntentFromRoute(mRoute, context, null);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }
}
