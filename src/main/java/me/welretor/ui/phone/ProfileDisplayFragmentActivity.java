/*
 * Opens a user's profile by hosting a ProfileV2Fragment, with the user named by the launch intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

/**
 * The profile of a user.
 */
public class ProfileDisplayFragmentActivity extends TabFragmentActivity {

    /**
     * The profile screen takes the user's content uri.
     */
    public static Intent createProfileActivityIntent(String userId, Context context) {
        Intent intent = new Intent(context, ProfileDisplayFragmentActivity.class);
        // The extra holds the user's content uri as a string, built from the id by UserTable, not
        // the bare user id.
        intent.putExtra("ARGS", UserTable.buildGetByUserId(userId).toString());
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new ProfileV2Fragment();
    }
}
