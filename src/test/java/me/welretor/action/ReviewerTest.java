/*
 * Tests the rating prompt on a session's screen against the local backend. Each test uses a fresh
 * AgendaEvent, and earlier apps are forgotten between tests. One test taps a star and checks both
 * the Ratings record the backend holds and the thank-you text. The other turns ratings off in the
 * event's settings and checks that neither the prompt nor a record appears.
 */
package me.welretor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.ui.agenda.AgendaEvent;

@RunWith(RobolectricTestRunner.class)
public class ReviewerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        AgendaEvent.forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        AgendaEvent.forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void aSessionsRatingPromptSendsTheRatingAndThanks() {
        AgendaEvent agenda = new AgendaEvent();
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Rate Opening keynote"));

        ViewGroup stars = (ViewGroup) app.current().findViewById(R.id.rating_card_user_rating);
        // The stars are the children of the rating view in order, so index 3 is the fourth star
        // and should send a rating of 4.
        stars.getChildAt(3).performClick();
        // The rating reaches the backend after the click, so the app is worked until one record is
        // held before it is inspected.
        app.runUntil(() -> agenda.held("Ratings").size() == 1, 10000);

        JsonObject rating = agenda.held("Ratings").get(0).getAsJsonObject();
        assertEquals(4, rating.get("Rating").getAsInt());
        // The record names the session by the id addSession returned, and names the signed-in user
        // of the event as its source.
        assertEquals(keynote, rating.getAsJsonObject("Item").get("Id").getAsString());
        assertEquals(agenda.event.userId, rating.getAsJsonObject("Source").get("Id").getAsString());
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains(app.current().getString(R.string.rating_thank_you)));
    }

    /** With ratings turned off in the event's settings, a session offers no rating. */
    @Test
    public void ratingsTurnedOffShowNoPrompt() {
        AgendaEvent agenda = new AgendaEvent("ENABLE_RATINGS", "false");
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Opening keynote"));
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Rate Opening keynote"));
        // Reading the held ratings confirms that nothing was sent, not only that no prompt was
        // shown.
        JsonArray ratings = agenda.held("Ratings");
        assertEquals(0, ratings.size());
    }
}
