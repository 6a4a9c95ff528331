/*
 * Seeds polls and answers into a backend restarted for each test, opens the Polls grid tab and
 * checks both the screens and what the app sends back. withPollsTab creates the event, sets its
 * grid to a single Polls tile and adds a poll tied to an item. addPoll adds global polls with the
 * options o1 "Keynote" and o2 "Panel". openPolls signs in and taps the tab, letting the driver
 * settle after each step. After each test the backend stops and AgendaEvent.forgetEarlierApps
 * runs.
 */
package me.welretor.ui.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * Polls as an attendee takes them from the "Polls" tab (dd://poll): the cards of the global polls
 * (PollListFragment, PollCard), answering one (PollFragment, PollAnswerItemView) and its results.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        AgendaEvent.forgetEarlierApps();
    }

    @Test
    public void answeringAPollShowsItsResults() {
        SignedInApp event = withPollsTab();
        // p1's window spans the test run, so its card invites the first answer.
        addPoll(event, "p1", "Best talk?", "2020-01-01T10:00:00Z", "2040-01-01T10:00:00Z");
        AppDriver app = openPolls(event);

        AgendaEvent.clickText(app.current(), "Be the first to answer");
        app.runUntil(PollFragmentActivity.class, SignedInApp.TIMEOUT);
        // Once the activity is current, the driver settles for up to 5000 ms so that the poll's
        // question and options are drawn.
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("Best talk?", "0 responses", "Keynote", "Panel")));
        AgendaEvent.clickText(app.current(), "Panel");
        AgendaEvent.clickText(app.current(), "Submit Your Response");
        // The results replace the answer form, so the test waits for a percentage to appear.
        app.runUntil(() -> app.visibleTexts().contains("100%"), SignedInApp.TIMEOUT);

        List<String> texts = app.visibleTexts();
        // The order is checked exactly. With one answer, for Panel, the count reads "1 response"
        // in the singular, Panel gets 1 of 1 = 100% and Keynote 0 of 1 = 0%.
        assertEquals(texts.toString(), Arrays.asList("Poll Results", "Best talk?", "1 response", "Keynote", "0%", "Panel", "100%"), texts);
        // The backend stored the answer. Panel is o2 in addPoll, and the answer must carry the
        // signed-in user's id.
        JsonObject answer = SignedInApp.get("/organiser/events/" + event.eventId + "/data/PollAnswers").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("o2", answer.get("OptionId").getAsString());
        assertEquals(event.userId, answer.get("UserId").getAsString());
    }

    @Test
    public void cardsShowPollsNotYetOpenClosedAndTakenByOthers() {
        SignedInApp event = withPollsTab();
        // p1 has not opened yet, p2 has closed and p3 is open, which gives one card in each state.
        addPoll(event, "p1", "Later poll", "2039-01-01T10:00:00Z", "2040-01-01T10:00:00Z");
        addPoll(event, "p2", "Old poll", "2020-01-01T10:00:00Z", "2021-01-01T10:00:00Z");
        addPoll(event, "p3", "Busy poll", "2020-01-01T10:00:00Z", "2040-01-01T10:00:00Z");
        // Another user's answer to p3 produces the "1 person just took this poll" text.
        event.addData("PollAnswers", "{\"Id\": \"p3:other\", \"PollId\": \"p3\", \"UserId\": \"other\", \"OptionId\": \"o1\"}");
        AppDriver app = openPolls(event);

        List<String> texts = app.visibleTexts();
        // Sorted by name; an item's poll (with an ItemId) is not among the global ones.
        assertTrue(texts.toString(), texts.indexOf("Busy poll") < texts.indexOf("Later poll")
                && texts.indexOf("Later poll") < texts.indexOf("Old poll"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Answer the poll", "1 person just took this poll",
                "Polling closed", "View Results")));
        // The countdown text depends on the clock, so only its prefix is compared.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Polling will begin in")));
        assertFalse(texts.contains("Item poll"));

        // A closed poll opens on its results, with no answer to submit.
        AgendaEvent.clickText(app.current(), "View Results");
        app.runUntil(PollFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Poll Results", "Old poll", "0 responses")));
        assertFalse(app.visibleTexts().contains("Submit Your Response"));
    }

    private static SignedInApp withPollsTab() {
        SignedInApp event = SignedInApp.create();
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid",
                "[{\"Title\": \"Polls\", \"Url\": {\"Android\": \"dd://poll\"}}]");
        // The item poll has no options. It exists only so that the test can check it never appears
        // among the global cards.
        event.addData("Polls", "{\"Id\": \"i1p\", \"Name\": \"Item poll\", \"ItemId\": \"i1\", \"StartDate\": \"2020-01-01T10:00:00Z\","
                + " \"EndDate\": \"2040-01-01T10:00:00Z\", \"Options\": []}");
        return event;
    }

    private static void addPoll(SignedInApp event, String id, String name, String start, String end) {
        event.addData("Polls", "{\"Id\": \"" + id + "\", \"Name\": \"" + name + "\", \"StartDate\": \"" + start + "\", \"EndDate\": \"" + end
                + "\", \"Options\": [{\"Id\": \"o1\", \"Name\": \"Keynote\"}, {\"Id\": \"o2\", \"Name\": \"Panel\"}]}");
    }

    private static AppDriver openPolls(SignedInApp event) {
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);
        AgendaEvent.clickText(app.current(), "Polls");
        // The Polls list gets a longer settle (8000 ms) than the sign-in before it.
        app.runUntilSettled(8000);
        return app;
    }
}
