/*
 * Opens the screen for writing a message to an exhibitor. createIntent stores the item id as an
 * extra, and onCreatePane reads it back to build the SendMessageFragment shown as the pane.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Writing a message to an exhibitor.
 */
public class SendMessageFragmentActivity extends TabFragmentActivity {

    private static final String EXTRA_ITEM_ID = "itemId";

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, SendMessageFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // A missing extra gives a null item id.
        return SendMessageFragment.newInstance(getIntent().getStringExtra(EXTRA_ITEM_ID));
    }
}
