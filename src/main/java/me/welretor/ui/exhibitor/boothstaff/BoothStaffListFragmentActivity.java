/*
 * Hosts the booth staff list of one exhibitor item, whose id travels in an intent extra.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * All the booth staff of an exhibitor.
 */
public class BoothStaffListFragmentActivity extends TabFragmentActivity {

    private static final String EXTRA_ITEM_ID = "itemId";

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, BoothStaffListFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // Reads back the id that createIntent stored; an intent built without it yields null here.
        return BoothStaffListFragment.newInstance(getIntent().getStringExtra(EXTRA_ITEM_ID));
    }
}
