package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Shows the event's activity feed on its own, opened from a route or a notification.
 */
public class ActivityFeedFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityFeedFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        // createInstance sets the feed URI the fragment's loader needs. A bare new
        // ActivityFeedFragment would have no arguments and would throw.
        return ActivityFeedFragment.createInstance();
    }
}
