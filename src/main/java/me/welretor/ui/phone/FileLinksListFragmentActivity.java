/*
 * Starts FileLinksListFragment in a tab activity for one list id.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.FileLinksListFragment;

/**
 * The file links of one list.
 */
public class FileLinksListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String listId) {
        Intent intent = new Intent(context, FileLinksListFragmentActivity.class);
        // The fragment is created without arguments below, so the id travels only as this intent
        // extra.
        intent.putExtra("ARGS", listId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new FileLinksListFragment();
    }
}
