package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Hosts one chat: a direct message when a sender is known, a session's channel when its item id is
 * given, otherwise the channel screen that fits the stored room's type.
 */
public class MessagingActivity extends TabFragmentActivity {

    public static final String ROOM_ID = "roomId";
    public static final String ITEM_ID = "itemId";
    /**
     * Set only by createIntentForPush. onCreatePane turns it into a "sender".
     */
    private static final String FROM_USER_ID = "fromUserId";

    @Inject
    MessagingManager mMessagingManager;

    /**
     * An empty room id opens (or creates) the room with the sender first.
     */
    public static Intent createIntentDirectMessaging(Context context, String roomId, int beginIndex, User sender) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ROOM_ID, roomId);
        // "beginIndex", "sender" and "endIndex" are plain keys read from the fragment arguments,
        // so they must match the readers exactly.
        intent.putExtra("beginIndex", beginIndex);
        intent.putExtra("sender", sender);
        return intent;
    }

    public static Intent createIntentChannelRoom(Context context, String roomId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ROOM_ID, roomId);
        return intent;
    }

    /**
     * The chat channel of a session, which the screen fetches (or has the server open) by the
     * session's item id.
     */
    public static Intent createIntentSessionRoom(Context context, String itemId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        return intent;
    }

    /**
     * For a tapped message notification: the sender is looked up from its user id when the screen
     * opens.
     */
    public static Intent createIntentForPush(Context context, String roomId, String fromUserId, int messageIndex) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ROOM_ID, roomId);
        intent.putExtra(FROM_USER_ID, fromUserId);
        intent.putExtra("endIndex", messageIndex);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // Must run before mMessagingManager is used below.
        WelreTorApplication.getInstance().appComponent().inject(this);
        Bundle arguments = intentToFragmentArguments(getIntent());
        String fromUserId = arguments.getString(FROM_USER_ID);
        // A push intent carries only the user id. The sender is looked up so that the direct
        // message screen is chosen, and a sender already given wins.
        if (fromUserId != null && !arguments.containsKey("sender")) {
            arguments.putSerializable("sender", loadUser(fromUserId));
        }

        Fragment fragment;
        // Any sender means a direct message, even when the room id belongs to a room of another
        // type.
        if (arguments.containsKey("sender")) {
            fragment = new DirectMessagingFragment();
        } else {
            // A null or unknown room id gives a null room, which falls through to
            // ChannelMessagingFragment unless an item id is present.
            Room room = mMessagingManager.getRoomForId(arguments.getString(ROOM_ID));
            // && binds tighter than ||, so an item id alone is enough.
            if (arguments.containsKey(ITEM_ID) || room != null && "SESSION".equals(room.getType())) {
                fragment = new SessionMessagingFragment();
            } else {
                fragment = new ChannelMessagingFragment();
            }
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A user missing from the local table still gets a user carrying the id.
     */
    private User loadUser(String userId) {
        Cursor cursor = getContentResolver().query(UserTable.buildGetByUserId(userId),
                UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return User.createChannelProfileCardCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        // Only the id is set. The other fields stay at their defaults.
        User user = new User();
        user.setId(userId);
        return user;
    }
}
