package me.welretor.ui.meetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.exhibitor.ExpoEvent;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;

/**
 * Asking another attendee for a meeting from their profile: a length picked in the time selector,
 * a place and a note, sent to the person as a message.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestMeetingTest {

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
    public void aPersonRequestsAMeetingFromAnotherAttendeesProfile() {
        PeopleEvent people = new PeopleEvent("MEETING_AVAILABILITY_ENABLED", "anyone");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        AppDriver app = people.signIn();
        RequestMeetingActivity form = openForm(app, "Grace Hopper");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "30 minute meeting")));

        pickLength(app, "15 minutes");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("15 minutes"));
        field(form, 2).setText("Booth 4");
        field(form, 3).setText("About compilers");
        shadowOf(form).clickMenuItem(R.id.menu_send);

        app.runUntil(() -> messageTo(grace.userId) != null, SignedInApp.TIMEOUT);
        assertEquals("I would like to meet for 15 minutes. Place: Booth 4. About compilers", messageTo(grace.userId));
        assertTrue(form.isFinishing());
    }

    @Test
    public void onlyExhibitorsAreOfferedAndTheFormWaitsForALengthAndCountsWhatIsLeft() {
        PeopleEvent people = new PeopleEvent("MEETING_AVAILABILITY_ENABLED", "exhibitors");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        SignedInApp.post("/organiser/events/" + people.event.eventId + "/users", "{\"Id\": \"" + grace.userId + "\", \"IsExhibitor\": true}");
        people.join("Alan", "Turing");
        AppDriver app = people.signIn();
        PeopleEvent.tap(app.current(), "People");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), "Alan Turing");
        app.runUntil(ProfileDisplayFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Request Meeting"));
        app.current().finish();
        app.runUntilSettled(5000);

        RequestMeetingActivity form = openForm(app, "Grace Hopper");
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled());
        // No place yet shows 0; then the characters left, in the warning colour from 10 down.
        TextView locationLeft = (TextView) row(form, 2).findViewById(R.id.character_count);
        assertEquals("0", locationLeft.getText().toString());
        field(form, 2).setText("Booth 4");
        assertEquals("43", locationLeft.getText().toString());
        field(form, 3).setText(StringUtils.repeat('x', 145));
        TextView noteLeft = (TextView) row(form, 3).findViewById(R.id.character_count);
        assertEquals("5", noteLeft.getText().toString());
        assertEquals(form.getResources().getColor(R.color.character_limit_error), noteLeft.getCurrentTextColor());

        pickLength(app, "1 hour");
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("60 minutes"));
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled());
        assertNull(messageTo(grace.userId));
    }

    @Test
    public void anExhibitorIsAskedThroughItsBoothStaffOrTheStaffMemberPicked() {
        ExpoEvent expo = new ExpoEvent("MEETING_AVAILABILITY_ENABLED", "exhibitors");
        AppDriver app = expo.open("Acme Robotics");
        PeopleEvent.tap(app.current(), "Request Meeting");
        RequestMeetingActivity form = app.runUntil(RequestMeetingActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Acme Robotics", "B12")));
        pickLength(app, "30 minutes");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        app.runUntil(() -> ExpoEvent.outbox().size() > 0, SignedInApp.TIMEOUT);
        JsonObject mail = ExpoEvent.outbox().get(0).getAsJsonObject();
        assertEquals("ItemMessage", mail.get("Kind").getAsString());
        assertEquals("I would like to meet for 30 minutes. Place: B12. ", mail.getAsJsonObject("Content").get("Body").getAsString());

        app.runUntilSettled(3000);
        PeopleEvent.tap(app.current(), "Request Meeting");
        form = app.runUntil(RequestMeetingActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        row(form, 1).performClick();
        app.runUntilSettled(3000);
        choose(app, "Grace Hopper");
        pickLength(app, "15 minutes");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        app.runUntil(() -> messageTo(expo.staff.userId) != null, SignedInApp.TIMEOUT);
        assertEquals("I would like to meet for 15 minutes. Place: B12. ", messageTo(expo.staff.userId));
    }

    /** From the main screen: People, the person's profile, Request Meeting. */
    private static RequestMeetingActivity openForm(AppDriver app, String name) {
        PeopleEvent.tap(app.current(), "People");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), name);
        app.runUntil(ProfileDisplayFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        PeopleEvent.tap(app.current(), "Request Meeting");
        RequestMeetingActivity form = app.runUntil(RequestMeetingActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        return form;
    }

    /** Taps the length row and picks the given length in the dialog it opens. */
    private static void pickLength(AppDriver app, String length) {
        row((RequestMeetingActivity) app.current(), 0).performClick();
        app.runUntilSettled(3000);
        choose(app, length);
    }

    /** Taps the given entry of the dialog shown. */
    private static void choose(AppDriver app, String entry) {
        View choice = PeopleEvent.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), entry);
        if (choice.getParent() instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) choice.getParent();
            list.performItemClick(choice, list.getPositionForView(choice), 0);
        } else {
            while (!choice.isClickable()) {
                choice = (View) choice.getParent();
            }
            choice.performClick();
        }
        app.runUntilSettled(3000);
    }

    private static View row(RequestMeetingActivity form, int position) {
        RecyclerView list = (RecyclerView) form.findViewById(R.id.request_meeting_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText field(RequestMeetingActivity form, int position) {
        return (EditText) row(form, position).findViewById(R.id.description);
    }

    /** The message the backend mailed to the user, or null. */
    private static String messageTo(String userId) {
        for (JsonElement mail : SignedInApp.get("/organiser/outbox").getAsJsonArray()) {
            JsonObject content = mail.getAsJsonObject().getAsJsonObject("Content");
            if (content != null && content.has("ToUserId") && userId.equals(content.get("ToUserId").getAsString())) {
                return content.get("Message").getAsString();
            }
        }
        return null;
    }
}
