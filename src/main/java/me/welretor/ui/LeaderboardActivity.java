/*
 * Opens the leaderboard in a tab activity; the fragment gets no arguments, so it shows the default
 * title.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Shows the leaderboard, opened from a route.
 */
public class LeaderboardActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LeaderboardActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new LeaderBoardFragment();
    }
}
