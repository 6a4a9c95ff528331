/*
 * Covers the badges screen, the leaderboard and the attendee badge, each reached through a
 * More-menu grid entry added to the event before sign-in. The backend is seeded with a badge
 * catalogue, an award that ties one badge to the signed-in user, and organiser scores for two
 * joined attendees. The openMore helper taps the More tab, waits for MoreMenuFragment and then
 * taps the titled entry.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.phone.BadgeFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theBadgesScreenShowsTheEarnedBadgesAndTheLeaderboardRanksByScore() {
        PeopleEvent people = new PeopleEvent().grid("My badges", "dd://badges").grid("Leaders", "dd://leaderboard");
        // The first description contains a bold tag, and the detail screen is expected to show it
        // as the plain text "Came early".
        people.event.addData("Badges", "[{\"Id\": \"b1\", \"Name\": \"Early bird\", \"Description\": \"Came <b>early</b>\"},"
                + " {\"Id\": \"b2\", \"Name\": \"Networker\", \"Description\": \"Followed ten people\"}]");
        // Only b1 is awarded, which is why the second badge must not be listed.
        people.event.addData("AwardedBadges", "{\"UserId\": \"" + people.event.userId + "\", \"BadgeId\": \"b1\"}");
        // The organiser's scores rank the leaderboard, highest first.
        String users = "/organiser/events/" + people.event.eventId + "/users";
        SignedInApp.post(users, "{\"Id\": \"" + people.join("Grace", "Hopper").userId + "\", \"Score\": 20}");
        // With scores of 30, then 20, and none posted for the signed-in attendee, the expected
        // ranking is the 30 scorer, then the 20 scorer, then the signed-in attendee.
        SignedInApp.post(users, "{\"Id\": \"" + people.join("Alan", "Turing").userId + "\", \"Score\": 30}");
        AppDriver app = people.signIn();

        openMore(app, "My badges");
        app.runUntilSettled(10000);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Early bird"));
        assertFalse(texts.toString(), texts.contains("Networker"));

        PeopleEvent.tap(app.current(), "Early bird");
        app.runUntil(BadgeFragmentActivity.class, 10000);
        app.runUntilSettled(3000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Achievement", "Early bird", "Came early")));

        app.current().finish();
        app.runUntilSettled(3000);
        // The first finish closes the badge detail screen and the second closes the badges list,
        // going back to the main screen before Leaders is tapped.
        app.current().finish();
        app.runUntilSettled(3000);
        MainScreen.tapMoreEntry(app, "Leaders");
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Leaders"));
        List<String> ranked = new java.util.ArrayList<>(app.visibleTexts());
        // retainAll keeps the visible order but drops every text other than the three names, so
        // the list left over is the ranking as shown.
        ranked.retainAll(Arrays.asList("Grace Hopper", "Alan Turing", "Ada Lovelace"));
        assertEquals(Arrays.asList("Alan Turing", "Grace Hopper", "Ada Lovelace"), ranked);
    }

    @Test
    public void theAttendeeBadgeShowsTheOwnNameAndCode() {
        PeopleEvent people = new PeopleEvent().grid("Badge", me.welretor.SignedInApp.BACKEND + "/webapp/templates/eventbadge.aspx");
        AppDriver app = people.signIn();

        openMore(app, "Badge");
        app.runUntilSettled(10000);
        // The badge is expected to show the user's name and the raw user id.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Ada Lovelace", people.event.userId)));
        ImageView code = (ImageView) app.current().findViewById(R.id.attendee_badge_code_image);
        assertNotNull(code.getDrawable());
        // The badge screen must set the window to full brightness; a delta of 0 demands exactly 1.
        assertEquals(1f, app.current().getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Opens the more tab, and there the entry with the given title, once the menu shows. */
    static void openMore(AppDriver app, String title) {
        MainScreen.tapTab(app, "More");
        MainScreen.runUntilShown(app, MoreMenuFragment.class);
        MainScreen.tapMoreEntry(app, title);
    }
}
