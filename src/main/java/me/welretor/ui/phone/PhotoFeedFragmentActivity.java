package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;

/**
 * The photos posted to the event's activity feed.
 */
public class PhotoFeedFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        // A new pane, with no title passed from this screen.
        return new PhotoFeedFragment();
    }
}
