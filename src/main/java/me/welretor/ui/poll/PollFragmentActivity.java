/*
 * Opens one poll screen. Each factory puts a single extra in the intent, and onCreatePane builds
 * the PollFragment from whichever one is present.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Poll;

/**
 * Hosts one poll, given either as a loaded Poll or by its id.
 */
public class PollFragmentActivity extends TabFragmentActivity {

    /**
     * Keys for the two ways of naming the poll; an intent built here carries just one of them.
     */
    private static final String EXTRA_POLL = "poll";
    private static final String EXTRA_POLL_ID = "pollId";

    public static Intent createIntent(Context context, Poll poll) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra(EXTRA_POLL, poll);
        return intent;
    }

    public static Intent createIntent(Context context, String pollId) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra(EXTRA_POLL_ID, pollId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // A passed Poll is preferred; otherwise the fragment gets the id extra, which is null if
        // none was given.
        Poll poll = (Poll) getIntent().getSerializableExtra(EXTRA_POLL);
        return poll != null ? PollFragment.createInstance(poll) : PollFragment.createInstance(getIntent().getStringExtra(EXTRA_POLL_ID));
    }
}
