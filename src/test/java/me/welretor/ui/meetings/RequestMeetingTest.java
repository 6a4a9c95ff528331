/*
 * Robolectric tests that drive the app's request-meeting form against a local backend on port
 * 8089, which is started before each test and stopped after it. Each test builds an event with
 * meeting availability turned on and opens the form, either from a person's profile or from an
 * exhibitor's page. It then picks a length through the dialog that the first form row opens, fills
 * the place and note rows by their position in the form's RecyclerView, and taps the send menu
 * item. Because sending is asynchronous, each test then polls the organiser data endpoint until
 * the meeting appears, and checks its fields. The form rows are found by position, so the tests
 * depend on the order length, person, place, note.
 */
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.exhibitor.ExpoEvent;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;

/**
 * Asking another attendee, or an exhibitor's staff member, for a meeting: a length picked in the
 * time selector, the first free time the server answers for it, a place and a note; the meeting
 * is made on the server as a request that the other person answers.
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
        // Runs after the server stops, so the next test's sign-in begins from a fresh app rather
        // than this test's one.
        AgendaEvent.forgetEarlierApps();
    }

    @Test
    public void aMeetingRequestedFromAProfileIsMadeOnTheServerAndAcceptedByTheRequestee() throws Exception {
        PeopleEvent people = new PeopleEvent("MEETING_AVAILABILITY_ENABLED", "anyone").grid("Meetings", "dd://meetings");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        // Grace is busy in the first free hour; the request takes the next one.
        long hour = 3600000L;
        // Rounds down to a whole UTC hour and adds one, giving the next whole hour after now; for
        // example, at 10:20 the division gives 10 hours past the last boundary, and this yields
        // 11:00.
        long firstHour = (System.currentTimeMillis() / hour + 1) * hour;
        // Grace is busy over [firstHour, firstHour + hour), so the first free one-hour slot is
        // expected to start at firstHour + hour, as the assertion further down checks.
        grace.send("POST", "/exhibitor/meetings", "{\"MemberIDs\": [\"" + grace.userId + "\"], \"Time\": {\"StartTime\": \""
                + utc(firstHour) + "\", \"EndTime\": \"" + utc(firstHour + hour) + "\"}}");
        AppDriver app = people.signIn();
        RequestMeetingActivity form = openForm(app, "Grace Hopper");
        // Before any length is picked, the form shows the requestee's name and the 30-minute
        // default.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "30 minute meeting")));

        pickLength(app, "1 hour");
        // The send item stays off until the server has answered with a free time for the chosen
        // length; the second test shows it stays off when no time is free.
        app.runUntil(() -> shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled(), SignedInApp.TIMEOUT);
        // Rows by adapter position: 0 is the length, 1 the person to meet (used in the exhibitor
        // test), 2 the place and 3 the note.
        field(form, 2).setText("Booth 4");
        field(form, 3).setText("About compilers");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        // Sending is asynchronous, so this polls the server's data rather than reading the meeting
        // right after the click.
        app.runUntil(() -> meetingWith(people, grace.userId) != null, SignedInApp.TIMEOUT);
        JsonObject meeting = meetingWith(people, grace.userId);
        assertEquals(utc(firstHour + hour), meeting.get("StartTime").getAsString());
        assertEquals(utc(firstHour + 2 * hour), meeting.get("EndTime").getAsString());
        assertEquals("Booth 4", meeting.get("Location").getAsString());
        assertEquals("About compilers", meeting.get("Description").getAsString());
        // The requester is the signed-in attendee of the event, not Grace.
        assertEquals(people.event.userId, meeting.get("RequesterId").getAsString());
        app.runUntil(form::isFinishing, SignedInApp.TIMEOUT);

        // The requester's list shows it; Grace, signed in on her own device, accepts it.
        app.runUntil(ProfileDisplayFragmentActivity.class, SignedInApp.TIMEOUT).finish();
        app.runUntil(MainTabActivity.class, SignedInApp.TIMEOUT);
        MainScreen.tapTab(app, "More");
        MainScreen.tapMoreEntry(app, "Meetings");
        app.runUntil(() -> app.visibleTexts().contains("Grace Hopper"), SignedInApp.TIMEOUT);
        // A second AppDriver signed in as Grace, running alongside the requester's app against the
        // same server.
        AppDriver graces = people.signInAs(grace);
        MainScreen.tapTab(graces, "More");
        MainScreen.tapMoreEntry(graces, "Meetings");
        app.runUntil(() -> graces.visibleTexts().contains("Ada Lovelace"), SignedInApp.TIMEOUT);
        PeopleEvent.tap(graces.current(), "Ada Lovelace");
        graces.runUntil(() -> graces.visibleTexts().contains("Booth 4"), SignedInApp.TIMEOUT);
        PeopleEvent.tap(graces.current(), "Accept meeting");
        // The request's first invitee is Grace; accepting sets her status there to "accepted".
        graces.runUntil(() -> "accepted".equals(meetingWith(people, grace.userId).getAsJsonArray("Invitees")
                .get(0).getAsJsonObject().get("Status").getAsString()), SignedInApp.TIMEOUT);
    }

    @Test
    public void onlyExhibitorsAreOfferedAndTheFormWaitsForAFreeTimeAndCountsWhatIsLeft() {
        // With availability set to "exhibitors", only people marked as exhibitors can be asked for
        // a meeting.
        PeopleEvent people = new PeopleEvent("MEETING_AVAILABILITY_ENABLED", "exhibitors");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        // Grace is marked as an exhibitor through the organiser endpoint; Alan, who joins next, is
        // not, so his profile must not offer Request Meeting.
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
        // An empty place shows 0 instead of the characters left; after the 7 characters of "Booth
        // 4" it shows 43, which puts the place limit at 50.
        assertEquals("0", locationLeft.getText().toString());
        field(form, 2).setText("Booth 4");
        assertEquals("43", locationLeft.getText().toString());
        // 145 characters leave 5, so the note's limit is 150; since 5 is within the last 10, the
        // count switches to the warning colour.
        field(form, 3).setText(StringUtils.repeat('x', 145));
        TextView noteLeft = (TextView) row(form, 3).findViewById(R.id.character_count);
        assertEquals("5", noteLeft.getText().toString());
        assertEquals(form.getResources().getColor(R.color.character_limit_error), noteLeft.getCurrentTextColor());

        // Grace has no free hour: nothing can be sent.
        long now = System.currentTimeMillis();
        // A busy block covering the next 48 hours leaves Grace no free time in that window, so the
        // form never gets one to enable sending.
        grace.send("POST", "/exhibitor/meetings", "{\"MemberIDs\": [\"" + grace.userId + "\"], \"Time\": {\"StartTime\": \""
                + utc(now) + "\", \"EndTime\": \"" + utc(now + 48 * 3600000L) + "\"}}");
        pickLength(app, "1 hour");
        // The 1-hour choice is shown on the form as "60 minutes".
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("60 minutes"));
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled());
        assertNull(meetingWith(people, grace.userId));
    }

    @Test
    public void anExhibitorsMeetingIsRequestedWithTheStaffMemberPicked() {
        ExpoEvent expo = new ExpoEvent("MEETING_AVAILABILITY_ENABLED", "exhibitors");
        AppDriver app = expo.open("Acme Robotics");
        PeopleEvent.tap(app.current(), "Request Meeting");
        RequestMeetingActivity form = app.runUntil(RequestMeetingActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Acme Robotics", "B12")));
        // No one to meet yet: a length alone sends nothing.
        pickLength(app, "30 minutes");
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled());

        // Row 1 opens the dialog that lists the exhibitor's staff.
        row(form, 1).performClick();
        app.runUntilSettled(3000);
        choose(app, "Grace Hopper");
        app.runUntil(() -> shadowOf(form).getOptionsMenu().findItem(R.id.menu_send).isEnabled(), SignedInApp.TIMEOUT);
        shadowOf(form).clickMenuItem(R.id.menu_send);
        app.runUntil(() -> meetingWith(expo.people, expo.staff.userId) != null, SignedInApp.TIMEOUT);
        JsonObject meeting = meetingWith(expo.people, expo.staff.userId);
        assertEquals(31, meeting.get("ExhibitorItemID").getAsInt());
        // The exhibitor's stand, shown on the form as B12, is used as the meeting's location
        // without the place being typed in.
        assertEquals("B12", meeting.get("Location").getAsString());
        assertFalse(meeting.has("OfferID"));
    }

    /** The meeting the signed-in attendee asked the given user for, as the server holds it, or null. */
    private static JsonObject meetingWith(PeopleEvent people, String userId) {
        // Scans every meeting in the event's data and returns the first one whose requester is the
        // signed-in attendee and whose first invitee is the given user; only that first invitee is
        // compared.
        for (JsonElement meeting : SignedInApp.get("/organiser/events/" + people.event.eventId + "/data/Meetings").getAsJsonArray()) {
            JsonObject fields = meeting.getAsJsonObject();
            if (people.event.userId.equals(fields.get("RequesterId").getAsString())
                    && userId.equals(fields.getAsJsonArray("Invitees").get(0).getAsJsonObject().get("UserId").getAsString())) {
                return fields;
            }
        }
        return null;
    }

    /**
     * Formats to second precision in UTC; for example, 0 gives "1970-01-01T00:00:00Z". Locale.US
     * keeps the digits ASCII whatever the default locale is.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** From the main screen: People, the person's profile, Request Meeting. */
    private static RequestMeetingActivity openForm(AppDriver app, String name) {
        PeopleEvent.tap(app.current(), "People");
        // Allows a longer settle for the People list to load from the server before the name is
        // tapped.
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
        // A row of a ListView-based dialog needs performItemClick so that the list's item listener
        // fires; a click on the row view itself would not reach that listener.
        if (choice.getParent() instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) choice.getParent();
            list.performItemClick(choice, list.getPositionForView(choice), 0);
        } else {
            // Otherwise this climbs from the matched text to its nearest clickable ancestor, which
            // is the view that carries the listener.
            while (!choice.isClickable()) {
                choice = (View) choice.getParent();
            }
            choice.performClick();
        }
        app.runUntilSettled(3000);
    }

    private static View row(RequestMeetingActivity form, int position) {
        RecyclerView list = (RecyclerView) form.findViewById(R.id.request_meeting_list);
        // Returns null for a row that is not bound, so this works only for rows that are laid out
        // on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText field(RequestMeetingActivity form, int position) {
        return (EditText) row(form, position).findViewById(R.id.description);
    }
}
