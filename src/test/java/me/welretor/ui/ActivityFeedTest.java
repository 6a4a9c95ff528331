/*
 * Drives the signed-in app through the activity feed under Robolectric, with a local backend
 * started before and stopped after each test, and checks both what the screens show and what the
 * server then holds. Each test builds its event with FeedEvent.withTabs and seeds posts before
 * signing in, either as the second attendee through ChatEvent.asOther or as organiser data through
 * FeedEvent.post and ownPost. Post screens are opened through FeedEvent.open, and the server's
 * copy is read back with FeedEvent.serverPost, which matches a post by its Notes text. The
 * likeIcon helper tells which drawable the like menu item currently shows.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.channels.ChatEvent;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/**
 * The activity feed as an attendee uses it: the posts of others, promoted posts and offers, a
 * post's comments and likes, and the menu of a post (delete one's own, flag or mute another's).
 * A second attendee, Grace Hopper, posts through the API (ChatEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

    @Before
    public void startBackend() throws Exception {
        // Port 8089 is used by every test in this class, and the backend is stopped after each
        // one, so posts, comments and likes seeded in one test do not carry into the next.
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void feedShowsPostsPromotedPostsAndOffersNewestFirst() {
        ChatEvent chat = new ChatEvent();
        SignedInApp event = FeedEvent.withTabs(chat.event);
        chat.asOther("POST", "/v2/activities", "{\"Notes\": \"Great keynote\"}");
        // The promoted post carries a CallToAction whose Title is expected to show as text; both
        // organiser entries have explicit Created times, and the offer's is a year after this
        // one's.
        FeedEvent.post(event, "{\"Notes\": \"Meet us at booth 12\", \"Created\": \"2031-01-01T10:00:00Z\","
                + " \"CallToAction\": [{\"Title\": \"Book a meeting\", \"Route\": \"dd://activityfeed\"}]}");
        FeedEvent.post(event, "{\"Created\": \"2032-01-01T10:00:00Z\", \"Offers\": [{\"OfferId\": \"7\", \"Name\": \"Free T-shirt\","
                + " \"Description\": \"At booth 3\", \"ExhibitorName\": \"Acme\"}]}");

        AppDriver app = event.signIn();
        // The wait is only for the plain post; the other entries are expected to be present by
        // then, and the assertions below check that.
        app.runUntil(() -> app.visibleTexts().contains("Great keynote"), SignedInApp.TIMEOUT);
        List<String> texts = app.visibleTexts();

        int offer = texts.indexOf("Free T-shirt");
        int promoted = texts.indexOf("Meet us at booth 12");
        int post = texts.indexOf("Great keynote");
        // Passing texts.toString() as the message shows every visible text on failure. The checks
        // also prove that all three entries are present: for example, indices 0, 4 and 9 pass,
        // while a missing promoted post gives indexOf -1 and fails offer < promoted.
        assertTrue(texts.toString(), offer >= 0 && offer < promoted && promoted < post);
        // These are the offer's exhibitor and description, the promoted post's call-to-action
        // title, and the second attendee's full name as the author of the plain post.
        assertTrue(texts.containsAll(Arrays.asList("Acme", "At booth 3", "Book a meeting", "Grace Hopper")));
    }

    @Test
    public void commentingOnAPostAndLikingIt() {
        ChatEvent chat = new ChatEvent();
        SignedInApp event = FeedEvent.withTabs(chat.event);
        chat.asOther("POST", "/v2/activities", "{\"Notes\": \"Great keynote\"}");
        AppDriver app = event.signIn();
        // FeedEvent.open taps the post's text, waits for CheckinCommentsFragmentActivity and gives
        // it up to 3000 ms to settle.
        CheckinCommentsFragmentActivity screen = FeedEvent.open(app, "Great keynote");

        ((EditText) screen.findViewById(R.id.comments_editText)).setText("Agreed!");
        screen.findViewById(R.id.comments_send_button).performClick();
        app.runUntil(() -> app.visibleTexts().contains("Agreed!"), SignedInApp.TIMEOUT);
        // The post's Comments array holds comment objects, and each comment's own text is also
        // stored under a Comments key, which is why that key is read again below.
        JsonObject comment = FeedEvent.serverPost(event, "Great keynote").getAsJsonArray("Comments").get(0).getAsJsonObject();
        assertEquals("Agreed!", comment.get("Comments").getAsString());
        assertEquals(event.userId, comment.getAsJsonObject("User").get("Id").getAsString());
        // The signed-in attendee's name is expected beside the comment as its author.
        assertTrue(app.visibleTexts().contains("Ada Lovelace"));

        shadowOf(screen).clickMenuItem(R.id.menu_like);
        // The first wait ensures LikedBy exists before its contents are compared below, and the
        // second waits for the menu icon to switch to the liked drawable.
        app.runUntil(() -> FeedEvent.serverPost(event, "Great keynote").has("LikedBy"), SignedInApp.TIMEOUT);
        app.runUntil(() -> likeIcon(screen) == R.drawable.liked_actionbar, SignedInApp.TIMEOUT);
        // LikedBy must hold exactly one entry, the signed-in user's id, serialised as a JSON array
        // such as ["<userId>"].
        assertEquals("[\"" + event.userId + "\"]", FeedEvent.serverPost(event, "Great keynote").get("LikedBy").toString());

        // The comment's dialog offers the author to delete it.
        ListView comments = (ListView) screen.findViewById(R.id.checkin_details_listview);
        // The test treats row 1 of the details list as the new comment, with row 0 above it.
        comments.performItemClick(comments.getChildAt(1), 1, 1);
        // Idling lets the click's dialog be built before getLatestAlertDialog reads it.
        app.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the comment's dialog, Delete is expected as the second item (index 1).
        assertEquals("Delete", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        // The comment must be gone from the server first, and then from the screen.
        app.runUntil(() -> FeedEvent.serverPost(event, "Great keynote").getAsJsonArray("Comments").size() == 0, SignedInApp.TIMEOUT);
        app.runUntil(() -> !app.visibleTexts().contains("Agreed!"), SignedInApp.TIMEOUT);
    }

    @Test
    public void deletingOnesOwnPost() {
        // No second attendee is needed here, so a plain SignedInApp is used instead of ChatEvent.
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        // ownPost sets Source.Id to the signed-in user, which makes the post the user's own. The
        // second post stays on the feed and shows that only the opened post was removed.
        FeedEvent.ownPost(event, "My first post", "2030-01-01T10:00:00Z");
        FeedEvent.ownPost(event, "My second post", "2030-01-01T11:00:00Z");
        AppDriver app = event.signIn();
        CheckinCommentsFragmentActivity screen = FeedEvent.open(app, "My first post");

        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this post?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the delete is expected to close the post screen and return to the tabs.
        event.waitFor(MainTabActivity.class);
        app.runUntil(() -> !app.visibleTexts().contains("My first post"), SignedInApp.TIMEOUT);
        assertTrue(app.visibleTexts().contains("My second post"));
        // serverPost returns null when no stored post has these notes.
        assertNull(FeedEvent.serverPost(event, "My first post"));
    }

    /**
     * Only the author's own post offers delete (and "No" keeps it); another's offers flag and mute,
     * each once, and a second like undoes the first; an empty comment cannot be sent.
     */
    @Test
    public void postMenusAndTheCommentField() {
        ChatEvent chat = new ChatEvent();
        SignedInApp event = FeedEvent.withTabs(chat.event);
        chat.asOther("POST", "/v2/activities", "{\"Notes\": \"Great keynote\"}");
        FeedEvent.ownPost(event, "My first post", "2030-01-01T10:00:00Z");
        AppDriver app = event.signIn();

        CheckinCommentsFragmentActivity mine = FeedEvent.open(app, "My first post");
        assertNull(shadowOf(mine).getOptionsMenu().findItem(R.id.menu_flag_action));
        shadowOf(mine).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling lets any request started by the dialog run before the server is checked, so the
        // post is known to have survived the No answer.
        app.runUntilSettled(3000);
        assertNotNull(FeedEvent.serverPost(event, "My first post"));
        EditText comment = (EditText) mine.findViewById(R.id.comments_editText);
        // A comment of only whitespace counts as empty and leaves send disabled, while any visible
        // character enables it.
        comment.setText("   ");
        assertFalse(mine.findViewById(R.id.comments_send_button).isEnabled());
        comment.setText("Fine");
        assertTrue(mine.findViewById(R.id.comments_send_button).isEnabled());
        mine.finish();
        // Returning to the tabs first lets the next FeedEvent.open tap the other post in the feed.
        event.waitFor(MainTabActivity.class);

        CheckinCommentsFragmentActivity other = FeedEvent.open(app, "Great keynote");
        assertNull(shadowOf(other).getOptionsMenu().findItem(R.id.menu_delete));
        shadowOf(other).clickMenuItem(R.id.menu_flag_action);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> "Post flagged".equals(ShadowToast.getTextOfLatestToast()), SignedInApp.TIMEOUT);
        // FlaggedBy must hold exactly the signed-in user's id.
        assertEquals("[\"" + event.userId + "\"]", FeedEvent.serverPost(event, "Great keynote").get("FlaggedBy").toString());
        shadowOf(other).clickMenuItem(R.id.menu_flag_action);
        // This is asserted straight after the click, with no dialog confirmed and no wait, so a
        // second flag is answered at once.
        assertEquals("Already flagged", ShadowToast.getTextOfLatestToast());

        // A second tap on the like takes it back.
        shadowOf(other).clickMenuItem(R.id.menu_like);
        app.runUntil(() -> likeIcon(other) == R.drawable.liked_actionbar, SignedInApp.TIMEOUT);
        shadowOf(other).clickMenuItem(R.id.menu_like);
        app.runUntil(() -> likeIcon(other) == R.drawable.like_actionbar, SignedInApp.TIMEOUT);
        // Undoing the like leaves LikedBy as an empty array rather than removing the field.
        assertEquals("[]", FeedEvent.serverPost(event, "Great keynote").get("LikedBy").toString());

        // The mute entry's title carries the author's first name.
        assertEquals("Mute updates from Grace", shadowOf(other).getOptionsMenu().findItem(R.id.menu_block_user_action).getTitle().toString());
        shadowOf(other).clickMenuItem(R.id.menu_block_user_action);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> "Updates muted".equals(ShadowToast.getTextOfLatestToast()), SignedInApp.TIMEOUT);
        shadowOf(other).clickMenuItem(R.id.menu_block_user_action);
        // Like the second flag, a second mute is answered at once with a toast.
        assertEquals("Already muted", ShadowToast.getTextOfLatestToast());
    }

    private static int likeIcon(CheckinCommentsFragmentActivity screen) {
        // The icon's shadow reports the drawable resource it was inflated from, so the result can
        // be compared directly with the R.drawable ids.
        return shadowOf(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_like).getIcon()).getCreatedFromResId();
    }
}
