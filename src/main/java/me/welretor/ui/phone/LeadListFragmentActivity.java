/*
 * Shows the scanned leads by giving the tab activity a new LeadListFragment whenever it asks for
 * its pane.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.LeadListFragment;

/**
 * The leads the user scanned.
 */
public class LeadListFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new LeadListFragment();
    }
}
