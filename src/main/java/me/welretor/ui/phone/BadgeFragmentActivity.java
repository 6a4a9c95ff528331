package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BadgeDetailsFragment;

/**
 * Shows one badge; the caller puts the badge under the R.string.badges text, which
 * BadgeDetailsFragment reads from its arguments.
 */
public class BadgeFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        // No arguments are set here; the badge reaches the fragment only through the caller's
        // intent.
        return new BadgeDetailsFragment();
    }
}
