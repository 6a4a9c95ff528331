/*
 * Opens the about screen as the single pane of a tab activity: createIntent targets this class
 * with no extras, and onCreatePane supplies a fresh AboutFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * The about screen, opened from a link.
 */
public class AboutConfirmationFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutConfirmationFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new AboutFragment();
    }
}
