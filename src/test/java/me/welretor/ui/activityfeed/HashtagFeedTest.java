package me.welretor.ui.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.Arrays;
import java.util.List;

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

/**
 * A hashtag's feed, opened from a promoted post whose button leads to it, and the event's
 * hashtags (HashtagTable, filled from the posts) that the composer suggests.
 */
@RunWith(RobolectricTestRunner.class)
public class HashtagFeedTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aHashtagsFeedShowsThePostsThatCarryIt() {
        // withTabs returns the event it is given, with the feed tabs set up for it.
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        FeedEvent.ownPost(event, "Great keynote #android", "2030-01-01T10:00:00Z");
        FeedEvent.ownPost(event, "Lunch #food", "2030-01-01T11:00:00Z");
        // The promoted post mentions "Android" as a word but has no hashtag, so the tag feed must
        // leave it out.
        FeedEvent.post(event, "{\"Notes\": \"Android corner\", \"Created\": \"2030-01-01T12:00:00Z\","
                + " \"CallToAction\": [{\"Title\": \"See the posts\", \"Route\": \"dd://hashtag/android\"}]}");
        AppDriver app = event.signIn();

        FeedEvent.tap(app, "See the posts");
        app.runUntil(HashtagFeedFragmentActivity.class, SignedInApp.TIMEOUT);
        // The feed loads asynchronously, so the test waits for the tagged post before it takes one
        // snapshot of the texts.
        app.runUntil(() -> app.visibleTexts().contains("Great keynote #android"), SignedInApp.TIMEOUT);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.contains("#android"));
        // "Lunch #food" has a different tag, and "Android corner" has only the word, so neither
        // belongs to the #android feed.
        assertFalse(texts.contains("Lunch #food"));
        assertFalse(texts.contains("Android corner"));
    }

    /** The composer suggests the hashtags that start with the typed text, most used first; none for an unused one. */
    @Test
    public void composerSuggestsTheEventsHashtags() {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        // Hashtag use across the three posts: #android twice, #animals once and #ios once.
        FeedEvent.ownPost(event, "#animals at the zoo", "2030-01-01T10:00:00Z");
        FeedEvent.ownPost(event, "#android talk", "2030-01-01T11:00:00Z");
        FeedEvent.ownPost(event, "More #android and #ios", "2030-01-01T12:00:00Z");
        AppDriver app = event.signIn();
        FeedEvent.tap(app, "Post");
        app.runUntilSettled(3000);
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) app.current().findViewById(R.id.update_text);
        text.requestFocus();

        // The hashtag being typed is "#an", which matches #android and #animals but not #ios.
        // Since #android is used twice and #animals once, the expected order is #android, then
        // #animals.
        text.append("Loving #an");
        // Suggestions are filtered asynchronously, so the test waits for the count instead of
        // reading the adapter at once.
        app.runUntil(() -> text.getAdapter().getCount() == 2, SignedInApp.TIMEOUT);
        assertEquals(Arrays.asList("#android", "#animals"), Arrays.asList(suggestion(text, 0), suggestion(text, 1)));

        // The hashtag being typed becomes "#anz", which matches no hashtag in the event, so the
        // drop-down must empty.
        text.append("z");
        app.runUntil(() -> text.getAdapter().getCount() == 0, SignedInApp.TIMEOUT);
    }

    /** The suggestion's text as the drop-down shows it. */
    private static String suggestion(MultiAutoCompleteTextView text, int position) {
        CursorAdapter adapter = (CursorAdapter) text.getAdapter();
        // convertToString turns the cursor row into the text that the drop-down offers for it.
        return adapter.convertToString((Cursor) adapter.getItem(position)).toString();
    }
}
