/*
 * Drives the feed's card that asks for a session's rating and the one that asks about the event's
 * satisfaction, on a 360 by 1200 dp screen, against a backend started and stopped around each
 * test. Feed entries are posted with Created times, the rating card's an hour after the
 * satisfaction card's. The first test taps a face on each card and checks what the backend keeps
 * and what the user context cache remembers; the second answers a question the backend has no
 * Satisfactions entry for and checks that nothing is kept anywhere.
 */
package me.welretor.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.FeedEvent;

/**
 * The feed's cards that ask for a session's rating (RatingsCardActivityInfoView, RatingJob) and
 * for the event's satisfaction (SatisfactionCardActivityInfoView, SatisfactionJob).
 */
@RunWith(RobolectricTestRunner.class)
public class RatingCardsTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void theFeedsCardsSendTheSessionsRatingAndTheSatisfactionAnswer() {
        // The item's id is read from the first element of the array addData answers, the same way
        // AgendaEvent.id does for arrays.
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        String keynote = event.addData("Items", "{\"Name\": \"Opening keynote\"}").getAsJsonArray().get(0)
                .getAsJsonObject().get("Id").getAsString();
        // Question 7 exists on the backend, so an answer to it is kept; the second test posts
        // question 8 without such an entry to get a refusal.
        event.addData("Satisfactions", "{\"Id\": \"7\"}");
        FeedEvent.post(event, "{\"Created\": \"2031-01-01T10:00:00Z\", \"ActivityContext\": {\"RatingsToComplete\": {\"ItemId\": \""
                + keynote + "\", \"ItemTitle\": \"Opening keynote\", \"AverageRating\": 4.5, \"RatingReviews\": 2}}}");
        FeedEvent.post(event, "{\"Created\": \"2031-01-01T09:00:00Z\", \"ActivityContext\": {\"Satisfaction\": {\"ItemId\": 7}}}");
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(java.util.Arrays.asList(
                "Opening keynote", "4.5", "2 reviews", "How is the event going?")));

        ((ViewGroup) app.current().findViewById(R.id.rating_card_user_rating)).getChildAt(4).performClick();
        ((ViewGroup) app.current().findViewById(R.id.satisfaction_card_user_rating)).getChildAt(3).performClick();
        // Polls until both answers have reached the backend, since the taps send them
        // asynchronously.
        app.runUntil(() -> held(event, "Ratings").size() == 1 && held(event, "SatisfactionResponses").size() == 1, SignedInApp.TIMEOUT);

        JsonObject rating = held(event, "Ratings").get(0).getAsJsonObject();
        // Child 4 of the rating bar gives Rating 5 and child 3 of the satisfaction bar gives 4, so
        // the children count from zero on a one-to-five scale.
        assertEquals(5, rating.get("Rating").getAsInt());
        assertEquals(keynote, rating.getAsJsonObject("Item").get("Id").getAsString());
        JsonObject answer = held(event, "SatisfactionResponses").get(0).getAsJsonObject();
        assertEquals("7", answer.get("SatisfactionId").getAsString());
        assertEquals(4, answer.get("Rating").getAsInt());
        // The rating card thanks; the faces take no more taps.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Thank You"));
        // Once answered, the tapped face is disabled and the cache records question 7 as rated.
        assertFalse(((ViewGroup) app.current().findViewById(R.id.satisfaction_card_user_rating)).getChildAt(3).isEnabled());
        assertTrue(UserContextCacheImpl.getInstance().hasRatedSatisfaction(7));
    }

    /** An answer to a question the server does not know is not kept as given. */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aSatisfactionAnswerTheServerRefusesIsUndone() {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        FeedEvent.post(event, "{\"Created\": \"2031-01-01T09:00:00Z\", \"ActivityContext\": {\"Satisfaction\": {\"ItemId\": 8}}}");
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);

        ((ViewGroup) app.current().findViewById(R.id.satisfaction_card_user_rating)).getChildAt(3).performClick();
        // A fixed settle rather than a poll, since after the refusal there is no change on the
        // backend to wait for.
        app.runUntilSettled(5000);
        assertFalse(UserContextCacheImpl.getInstance().hasRatedSatisfaction(8));
        assertEquals(0, held(event, "SatisfactionResponses").size());
    }

    /**
     * Same query as AgendaEvent.held, keyed by a SignedInApp because these tests build their event
     * through FeedEvent without an AgendaEvent.
     */
    private static JsonArray held(SignedInApp event, String collection) {
        return SignedInApp.get("/organiser/events/" + event.eventId + "/data/" + collection).getAsJsonArray();
    }
}
