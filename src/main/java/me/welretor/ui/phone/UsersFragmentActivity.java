package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import me.welretor.StateManager;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.GroupTable;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * Everyone attending the event. Where the event has interest groups, a user who has not picked
 * theirs yet picks them first (people matching), which then goes on to the list.
 */
public class UsersFragmentActivity extends TabFragmentActivity {

    public static Intent createUserListIntent(Context context) {
        return new Intent(context, UsersFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        // Decided each time the pane is made. The group query runs only while the user has not
        // picked one.
        if (!StateManager.hasUserSelectedGroup(this) && hasInterestGroups()) {
            return PeopleMatchingFragment.createFragment(false);
        }
        return new CUsersListFragment();
    }

    private boolean hasInterestGroups() {
        Cursor cursor = getContentResolver().query(GroupTable.NOT_HARDCODED_URI, null, null, null, null);
        // A null cursor counts as no groups, so the list opens directly.
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
