/*
 * Starts BadgesFragment in a tab activity, passing the user id through the launching intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BadgesFragment;

/**
 * All badges of a user, the ones still locked included.
 */
public class BadgesFragmentActivity extends TabFragmentActivity {

    public static Intent createBadgesFragmentIntent(String userId, Context context) {
        Intent intent = new Intent(context, BadgesFragmentActivity.class);
        intent.putExtra(BadgesFragment.USER_ID, userId);
        // Always true from this factory, so every launch through it asks for the locked badges as
        // well.
        intent.putExtra(BadgesFragment.SHOW_LOCKED, true);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new BadgesFragment();
    }
}
