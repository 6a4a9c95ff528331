/*
 * Shows UpdateFragment as this activity's only pane, with the item id carried in the intent extra
 * "ARGS".
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Posts an update about an item.
 */
public class UpdateFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, UpdateFragmentActivity.class);
        // UpdateFragment looks up the item id under this same "ARGS" key, but in its fragment
        // arguments, not in the intent.
        intent.putExtra("ARGS", itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new UpdateFragment();
    }
}
