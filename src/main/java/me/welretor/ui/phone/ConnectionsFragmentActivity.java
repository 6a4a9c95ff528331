/*
 * Starts ConnectionsTabFragment in a tab activity, carrying the user id as a string extra under
 * the key ARGS.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.ConnectionsTabFragment;

/**
 * The connections of a user, on the first of the connections tabs.
 */
public class ConnectionsFragmentActivity extends TabFragmentActivity {

    private static final String EXTRA_USER_ID = "ARGS";

    public static Intent createConnectionsActivityIntent(String userId, Context context) {
        Intent intent = new Intent(context, ConnectionsFragmentActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The id is read back under the same key; a launch without it passes null to the fragment.
        return ConnectionsTabFragment.createInstance(getIntent().getStringExtra(EXTRA_USER_ID), 0);
    }
}
