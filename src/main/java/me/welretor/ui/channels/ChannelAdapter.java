package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Chat adapter for topic and session channels: many people write there, so each incoming row shows
 * its own sender, and rows without a sender are server notices shown in the centre.
 */
public class ChannelAdapter extends BaseChatAdapter {

    /**
     * Senders already read from the user table, keyed by user id.
     */
    private final Map<String, User> mSenders = new HashMap<>();

    /**
     * The cursor may be null until the screen's loader delivers one.
     */
    public ChannelAdapter(Context context, Cursor cursor) {
        // Each row gets its sender in onBindViewHolder, so the shared sender is an empty user.
        super(context, cursor, new User());
    }

    @Override
    public int getItemViewType(int position) {
        // Column 4 holds the sender id. A blank one marks a server notice.
        mCursor.moveToPosition(position);
        if (StringUtils.isBlank(mCursor.getString(4))) {
            return SERVER_USER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The column reads below use mCursor where it stands, so it must be at this row when they
        // run.
        super.onBindViewHolder(holder, position);
        // Server notices show column 6 as their text. Rows from other people get their own
        // sender's avatar.
        if (holder.getItemViewType() == SERVER_USER_TYPE) {
            ((ViewHolderCentre) holder).mMessageView.setText(mCursor.getString(6));
        } else if (holder.getItemViewType() == OTHER_USER_TYPE) {
            ViewHolderLeft viewHolderLeft = (ViewHolderLeft) holder;
            User sender = getSender(mCursor.getString(4));
            // The holder's sender is the one its avatar click opens.
            viewHolderLeft.mSender = sender;
            if (StringUtils.isNotBlank(sender.getUserId())) {
                viewHolderLeft.cpv.setUserData(sender, 1, null);
                viewHolderLeft.cpv.updateTextSize(INITIALS_SIZE);
            } else {
                viewHolderLeft.cpv.setGenericData(null, null);
            }
        }
    }

    /**
     * An unknown sender gives an empty user, which shows the generic avatar and opens no card.
     */
    private User getSender(String userId) {
        // Each id is queried at most once. Misses are cached too, as empty users, so an unknown
        // sender is not queried again for every row it wrote.
        User sender = mSenders.get(userId);
        if (sender == null) {
            sender = new User();
            Cursor cursor = mContext.getContentResolver().query(UserTable.buildGetByUserId(userId),
                    UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        sender = User.createChannelProfileCardCursor(cursor);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading the row throws.
                    cursor.close();
                }
            }
            mSenders.put(userId, sender);
        }
        return sender;
    }
}
