package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the direct message room list outside the tab bar, e.g. under a tapped message
 * notification.
 */
public class ChannelsRoomListActivity extends TabFragmentActivity {

    /**
     * The intent carries no extras, unlike the attendee list, which passes a TITLE.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ChannelsRoomListActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new ChannelsRoomFragment();
    }
}
