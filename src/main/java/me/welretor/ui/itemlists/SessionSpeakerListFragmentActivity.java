package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

/**
 * Shows all speakers of a session as a list of people.
 */
public class SessionSpeakerListFragmentActivity extends TabFragmentActivity {

    /**
     * The list and session ids are not needed to list the speakers.
     */
    public static Intent createIntent(Context context, List<String> speakerIds, String listId, String sessionId) {
        Intent intent = new Intent(context, SessionSpeakerListFragmentActivity.class);
        // The ids are copied into an ArrayList because the extra needs one; a null list throws
        // here. This key limits CUsersListFragment to these people.
        intent.putStringArrayListExtra(CUsersListFragment.USER_IDS, new ArrayList<>(speakerIds));
        // Replaces the list's default attendees title.
        intent.putExtra("TITLE", context.getString(R.string.speakers));
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The extras become the list's arguments.
        return new CUsersListFragment();
    }
}
