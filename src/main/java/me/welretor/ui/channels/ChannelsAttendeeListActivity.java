/*
 * Opens the attendee list for a new message. createIntent puts the localized new-message title
 * under the TITLE extra, and onCreatePane supplies the list fragment that the base activity shows.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the attendee list a new direct message is started from.
 */
public class ChannelsAttendeeListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ChannelsAttendeeListActivity.class);
        intent.putExtra("TITLE", context.getString(R.string.new_message));
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new ChannelsAttendeeListFragment();
    }
}
