package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.CUsersListFragment;

/**
 * Everyone attending the event.
 */
public class UsersFragmentActivity extends TabFragmentActivity {

    public static Intent createUserListIntent(Context context) {
        return new Intent(context, UsersFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new CUsersListFragment();
    }
}
