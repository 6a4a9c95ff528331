/*
 * Follows and unfollows through the UI of a signed-in attendee and checks each change on the
 * server through another attendee's view of that user. Grace is set up to follow three people, and
 * following her from the People list brings up a suggestions dialog that lists Alan. Following him
 * there makes two follows. Unfollowing Grace from her profile leaves one, and the local user cache
 * agrees.
 */
package me.welretor.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.PeopleEvent;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void followingFromTheListSuggestsPeopleAndUnfollowingFromTheProfileUndoesIt() {
        PeopleEvent people = new PeopleEvent();
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        PeopleEvent.Attendee alan = people.join("Alan", "Turing");
        // Grace follows three people before sign-in, so the suggestions dialog has people to
        // offer.
        grace.follow(alan.userId).follow(people.join("Edsger", "Dijkstra").userId).follow(people.join("Barbara", "Liskov").userId);
        AppDriver app = people.signIn();
        PeopleEvent.tap(app.current(), "People");
        app.runUntilSettled(10000);

        PeopleEvent.followButton(app.current().getWindow().getDecorView(), "Grace Hopper").performClick();
        // The dialog appears asynchronously, so the test waits until the latest dialog is showing
        // before searching it.
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog suggestions = ShadowDialog.getLatestDialog();
        PeopleEvent.followButton(suggestions.getWindow().getDecorView(), "Alan Turing").performClick();
        // Follow requests reach the server in the background, so the test polls until both ids are
        // there.
        app.runUntil(() -> following(people, alan).size() == 2, 10000);
        assertTrue(following(people, alan).contains(new JsonPrimitive(grace.userId)));
        assertTrue(following(people, alan).contains(new JsonPrimitive(alan.userId)));

        suggestions.dismiss();
        PeopleEvent.tap(app.current(), "Grace Hopper");
        app.runUntilSettled(10000);
        // Grace is already followed, so this profile menu unfollows her.
        app.current().findViewById(R.id.profile_follow_menu).performClick();
        app.runUntil(() -> following(people, alan).size() == 1, 10000);
        assertFalse(UserContextCacheImpl.getInstance().isFollowing(grace.userId));
    }

    /** Whom the signed-in attendee follows, as the server holds it (seen by another attendee). */
    private static JsonArray following(PeopleEvent people, PeopleEvent.Attendee seenBy) {
        // people.event.userId is the signed-in attendee, read through Alan's session.
        return people.serverUser(seenBy, people.event.userId).getAsJsonArray("Following");
    }
}
