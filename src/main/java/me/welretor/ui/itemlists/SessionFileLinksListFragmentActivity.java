/*
 * Opens a screen listing a session's files and links. createIntent puts the item-file id under
 * "ARGS" and the session id under "sessionId", and onCreatePane hosts a
 * SessionFileLinksListFragment that receives those extras.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Shows all files and links of a session.
 */
public class SessionFileLinksListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemFileItemId, String sessionId) {
        Intent intent = new Intent(context, SessionFileLinksListFragmentActivity.class);
        intent.putExtra("ARGS", itemFileItemId);
        intent.putExtra("sessionId", sessionId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The extras become the list's arguments.
        return new SessionFileLinksListFragment();
    }
}
