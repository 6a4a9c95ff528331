/*
 * Seeds four posts into a backend that is restarted for each test, then opens the Photos tab.
 * Three posts carry an image entry, one of them with an empty URL, and one has no image. The grid
 * must settle at exactly two items. Tapping its first cell must open
 * CheckinCommentsFragmentActivity on "Beach", which is the newer of the two posts with a usable
 * image.
 */
package me.welretor.ui.photofeed;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.ui.FeedEvent;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/** The photo feed: the posts that have a photo, newest first; a tap opens the post. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void photoFeedShowsThePostsWithAPhoto() {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        photoPost(event, "Sunset", "2030-01-01T10:00:00Z", SignedInApp.BACKEND + "/v2/images/1");
        photoPost(event, "Beach", "2030-01-01T11:00:00Z", SignedInApp.BACKEND + "/v2/images/2");
        photoPost(event, "Broken photo", "2030-01-01T12:00:00Z", "");
        FeedEvent.ownPost(event, "No photo", "2030-01-01T13:00:00Z");
        AppDriver app = event.signIn();

        FeedEvent.tap(app, "Photos");
        // The grid may not exist yet when the tab opens, so the null check comes before the cast
        // and the count check.
        app.runUntil(() -> app.current().findViewById(R.id.photo_feed_grid) != null
                && ((GridView) app.current().findViewById(R.id.photo_feed_grid)).getCount() == 2, SignedInApp.TIMEOUT);
        GridView grid = (GridView) app.current().findViewById(R.id.photo_feed_grid);

        // Position 0 is the newest post with a usable image: Beach, at 11:00, is later than
        // Sunset, at 10:00.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.runUntil(CheckinCommentsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntil(() -> app.visibleTexts().contains("Beach"), SignedInApp.TIMEOUT);
    }

    /**
     * The values are joined into the JSON unescaped, so none of them may contain a quote or a
     * backslash. Each post gets the event's user as its source and one image with Id "1".
     */
    private static void photoPost(SignedInApp event, String notes, String created, String url) {
        FeedEvent.post(event, "{\"Notes\": \"" + notes + "\", \"Source\": {\"Id\": \"" + event.userId + "\"}, \"Created\": \""
                + created + "\", \"Images\": [{\"Id\": \"1\", \"Url\": \"" + url + "\"}]}");
    }
}
