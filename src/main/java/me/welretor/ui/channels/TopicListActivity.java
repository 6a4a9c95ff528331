package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.channels.topicchannel.TopicListFragment;

/**
 * Hosts the topic channel list outside the tab bar, e.g. from a channels route or notification.
 */
public class TopicListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        // The fragment gets no arguments, so its title falls back to the channels string.
        return new TopicListFragment();
    }
}
