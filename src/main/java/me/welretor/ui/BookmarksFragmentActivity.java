/*
 * Shows the bookmarks list as this activity's single pane: createIntent builds the plain intent
 * that opens the screen, and onCreatePane gives it a new BookmarksListFragment each time it is
 * called.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.bookmarks.BookmarksListFragment;

/**
 * Shows the user's bookmarks, opened from a route.
 */
public class BookmarksFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookmarksFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new BookmarksListFragment();
    }
}
