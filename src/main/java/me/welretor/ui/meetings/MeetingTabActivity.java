package me.welretor.ui.meetings;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the meeting list outside the tab bar, e.g. from a meetings route.
 */
public class MeetingTabActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        // A new list each time the pane is created; it fetches its own meetings.
        return new MeetingListFragment();
    }
}
