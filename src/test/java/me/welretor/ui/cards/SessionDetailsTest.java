/*
 * Opens a session from the agenda and checks that its details screen shows the location, the
 * speaker's name with a "Title, Company" line, and a child session; tapping the speaker then shows
 * that speaker's details. The speaker is created as an event user first, so that its id can go
 * into the session's SpeakerIds.
 */
package me.welretor.ui.cards;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailsTest {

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
    public void aSessionOpensWithItsCardsAndItsSpeakerWithTheirDetails() {
        AgendaEvent agenda = new AgendaEvent();
        // The id is read from the user object the backend answers with.
        String speaker = SignedInApp.post("/organiser/events/" + agenda.event.eventId + "/users",
                "{\"FirstName\": \"Grace\", \"LastName\": \"Hopper\", \"Title\": \"Admiral\", \"Company\": \"Navy\","
                        + " \"Bio\": \"Wrote the first compiler.\"}").getAsJsonObject().get("Id").getAsString();
        // The lightning talk falls inside the keynote's two hours and names it as ParentItemId;
        // the test expects it listed on the keynote's details.
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z",
                "\"Location\": \"Hall A\", \"Description\": \"Where computing goes next.\", \"SpeakerIds\": [\"" + speaker + "\"]");
        agenda.addSession("Lightning talk", "2030-05-01T10:00:00Z", "2030-05-01T10:15:00Z", "\"ParentItemId\": \"" + keynote + "\"");
        AppDriver app = agenda.openTab("Agenda");

        AgendaEvent.clickText(app.current(), "Opening keynote");
        // Waits for the details activity with its own ten-second limit rather than through
        // openSession.
        app.runUntil(ItemDetailsFragmentActivity.class, 10000);
        app.runUntilSettled(10000);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Hall A") && texts.contains("Grace Hopper")
                && texts.contains("Admiral, Navy") && texts.contains("Lightning talk"));

        AgendaEvent.clickText(app.current(), "Grace Hopper");
        app.runUntilSettled(10000);
        texts = app.visibleTexts();
        // Both texts must still be visible after the tap, now on the speaker's details.
        assertTrue(texts.toString(), texts.contains("Grace Hopper") && texts.contains("Admiral, Navy"));
    }
}
