/*
 * Drives the meeting screens with Robolectric against the backend. Setup adds a Meetings grid
 * entry and has Grace join. openMeeting signs the attendee in, has Grace invite them through
 * invite, and opens the More tab's Meetings list and then the meeting's details. Results are
 * checked on the server through serverMeeting, which finds the meeting among the event's Meetings
 * data by the id invite stored in meetingId, and through inviteeStatus, which reads the first
 * invitee's status. invite must run before any server lookup, since meetingId is null until then.
 */
package me.welretor.ui.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * Answering and cancelling a meeting that another attendee asked for, from the meeting list
 * ("Meetings", dd://meetings, in the more menu) and the meeting's details.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    private PeopleEvent people;
    private PeopleEvent.Attendee grace;
    /**
     * Set by invite and matched by serverMeeting; it stays null until an invite has been sent.
     */
    private String meetingId;

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
        people = new PeopleEvent().grid("Meetings", "dd://meetings");
        grace = people.join("Grace", "Hopper");
    }

    /** Grace invites the attendee, who has joined the event. */
    private void invite() {
        // The attendee's user id is the only member. The server answers with the new MeetingID,
        // which is kept for the lookups.
        meetingId = grace.send("POST", "/exhibitor/meetings", "{\"MemberIDs\": [\"" + people.event.userId + "\"],"
                + " \"Time\": {\"StartTime\": \"2030-05-01T10:00:00+0000\", \"EndTime\": \"2030-05-01T10:30:00+0000\"},"
                + " \"Location\": \"Booth 4\", \"Description\": \"Compilers\"}").getAsJsonObject().get("MeetingID").getAsString();
    }

    @After
    public void stopBackend() {
        Backend.stop();
        AgendaEvent.forgetEarlierApps();
    }

    @Test
    public void anInviteeAcceptsAMeetingFromTheMeetingList() {
        AppDriver app = openMeeting();
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "Booth 4")));

        PeopleEvent.tap(app.current(), "Accept meeting");
        // Accepting is checked on the server, where the invitee's status becomes accepted. The app
        // has also left the details screen.
        app.runUntil(() -> "accepted".equals(inviteeStatus()), SignedInApp.TIMEOUT);
        assertFalse(app.current() instanceof MeetingDetailsFragmentActivity);
    }

    @Test
    public void anInviteeDeclinesAMeetingGivingAReason() {
        AppDriver app = openMeeting();
        PeopleEvent.tap(app.current(), "Decline Meeting");
        app.runUntilSettled(3000);
        // The button waits for a reason; blanks are none.
        assertFalse(app.current().findViewById(R.id.decline_meeting_button).isEnabled());
        ((EditText) app.current().findViewById(R.id.reasonText)).setText("   ");
        assertFalse(app.current().findViewById(R.id.decline_meeting_button).isEnabled());
        ((EditText) app.current().findViewById(R.id.reasonText)).setText("Out of town");
        app.current().findViewById(R.id.decline_meeting_button).performClick();

        // The server records the decline first; then the screen says so and hides the decline
        // button.
        app.runUntil(() -> "declined".equals(inviteeStatus()), SignedInApp.TIMEOUT);
        app.runUntil(() -> app.visibleTexts().contains("Meeting Declined"), SignedInApp.TIMEOUT);
        assertFalse(app.current().findViewById(R.id.decline_meeting_button).isShown());
    }

    @Test
    public void aMeetingIsCancelledWithAReason() {
        AppDriver app = openMeeting();
        PeopleEvent.tap(app.current(), "Cancel Meeting");
        app.runUntilSettled(3000);
        // The cancel button likewise stays off until a reason is typed.
        assertFalse(app.current().findViewById(R.id.cancel_meeting_button).isEnabled());
        ((EditText) app.current().findViewById(R.id.cancel_reason_text)).setText("Flight moved");
        app.current().findViewById(R.id.cancel_meeting_button).performClick();

        // Cancelling sets the meeting's own Status, not an invitee's, and stores the reason under
        // CancelReason.
        app.runUntil(() -> "cancelled".equals(string(serverMeeting(), "Status")), SignedInApp.TIMEOUT);
        assertEquals("Flight moved", string(serverMeeting(), "CancelReason"));
        app.runUntil(() -> app.visibleTexts().containsAll(Arrays.asList("Meeting Cancelled",
                "The other attendee has been told.")), SignedInApp.TIMEOUT);
    }

    @Test
    public void aMeetingCancelledMeanwhileCannotBeDeclinedAndAMissingOneCloses() {
        AppDriver app = openMeeting();
        // Grace cancels on her device (send adds its own "?applicationid=", here a dummy parameter).
        grace.send("POST", "/exhibitor/meetings/cancel?applicationid=" + people.event.eventId + "&meetingid=" + meetingId
                + "&by=", "{\"CancelReason\": \"Sick\"}");
        PeopleEvent.tap(app.current(), "Decline Meeting");
        app.runUntilSettled(3000);
        ((EditText) app.current().findViewById(R.id.reasonText)).setText("Out of town");
        app.current().findViewById(R.id.decline_meeting_button).performClick();
        app.runUntil(() -> app.visibleTexts().contains("This meeting was already cancelled."), SignedInApp.TIMEOUT);
        // The server refused the decline, so the invitee's status is still pending.
        assertEquals("pending", inviteeStatus());

        // The error's button closes the flow; a meeting the server does not know closes at once.
        PeopleEvent.tap(app.current(), app.current().getString(R.string.ok));
        app.runUntil(() -> !(app.current() instanceof MeetingDetailsFragmentActivity), SignedInApp.TIMEOUT);
        Activity missing = app.launch(MeetingDetailsFragmentActivity.createIntent(app.current(), "no-such-meeting", true));
        // The screen finishes on its own once the server reports no such meeting, and a toast says
        // why.
        app.runUntil(missing::isFinishing, SignedInApp.TIMEOUT);
        assertEquals("This meeting can't be found.", ShadowToast.getTextOfLatestToast());
    }

    /** Signs in, opens the meeting list and the one meeting in it. */
    private AppDriver openMeeting() {
        // The attendee signs in before the invite is sent, so the meeting reaches them as an
        // invitee of an event they have joined.
        AppDriver app = people.signIn();
        invite();
        app.runUntilSettled(5000);
        MainScreen.tapTab(app, "More");
        MainScreen.tapMoreEntry(app, "Meetings");
        // The list may load after opening, so the wait is on Grace's name rather than a fixed
        // settle.
        app.runUntil(() -> app.visibleTexts().contains("Grace Hopper"), SignedInApp.TIMEOUT);
        PeopleEvent.tap(app.current(), "Grace Hopper");
        app.runUntil(MeetingDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntil(() -> app.visibleTexts().contains("Booth 4"), SignedInApp.TIMEOUT);
        return app;
    }

    private JsonObject serverMeeting() {
        // Scans the event's Meetings data for meetingId. An absent meeting fails as an
        // AssertionError naming the id, rather than returning null.
        for (JsonElement meeting : SignedInApp.get("/organiser/events/" + people.event.eventId + "/data/Meetings").getAsJsonArray()) {
            if (meetingId.equals(string(meeting.getAsJsonObject(), "MeetingID"))) {
                return meeting.getAsJsonObject();
            }
        }
        throw new AssertionError("No meeting " + meetingId);
    }

    private static String string(JsonObject object, String key) {
        // null for an absent key or a JSON null, so callers can compare with a literal's equals
        // without a null check.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private String inviteeStatus() {
        // invite lists one member, so the first invitee is the attendee.
        return string(serverMeeting().getAsJsonArray("Invitees").get(0).getAsJsonObject(), "Status");
    }
}
