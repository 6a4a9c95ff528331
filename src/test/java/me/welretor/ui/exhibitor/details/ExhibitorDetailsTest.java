/*
 * Opens an exhibitor's profile from an ExpoEvent fixture and checks, through Robolectric against a
 * local backend, what the profile shows and what taps on it send. Each test builds its event,
 * opens the exhibitor by name through AppDriver, taps by visible text with PeopleEvent.tap, and
 * waits with runUntil or runUntilSettled for the screen or the backend to catch up. Mail the
 * backend sends is read back through mail, which scans ExpoEvent's outbox. Requests the backend
 * holds are read through expo.held. The backend is started before and stopped after each test, and
 * the API session's network singletons are forgotten on both sides so that no client carries over
 * from one test to the next.
 */
package me.welretor.ui.exhibitor.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.api.ApiSession;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.exhibitor.ExpoEvent;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * An exhibitor's profile (ExhibitorDetailsFragment and its cards) reached from the exhibitor
 * list, and what a person does there: products, booth staff, messages, collateral, requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailsTest {

    @Before
    public void startBackend() throws Exception {
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void theProfileShowsTheExhibitorsCardsAndOpensItsProducts() {
        // open hands back a driver whose current activity is that exhibitor's profile, so its
        // title view can be read at once.
        AppDriver app = new ExpoEvent().open("Acme Robotics");
        Activity profile = app.current();
        assertEquals("Acme Robotics", ((TextView) profile.findViewById(R.id.exhibitor_details_title)).getText().toString());
        List<String> texts = app.visibleTexts();
        // The list of texts is the failure message, so a miss shows everything that was on screen;
        // these are the texts the fixture gives this exhibitor across its cards.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Robotics", "B12", "Grace Hopper", "Brochure", "Robot arm",
                "http://acme.example", "555-0100")));
        // The description card is a WebView, whose text is not among the visible texts. The HTML
        // handed to loadDataWithBaseURL is therefore read through Robolectric's shadow instead.
        WebView about = (WebView) profile.findViewById(R.id.exhibitor_profile_card_description_webview);
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("We build robots"));

        // Tapping a product opens its page, and the wait is bounded by the given timeout until the
        // app settles.
        PeopleEvent.tap(profile, "Robot arm");
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Robot arm", "Lifts 10 kg")));
    }

    @Test
    public void theAttendeeMessagesTheExhibitorAndItsStaffAndGetsItsBrochure() {
        // The event setting turns on the send-message menu item checked below.
        // theCardsShowWhatTheExhibitorHas checks that the item is absent without it.
        ExpoEvent expo = new ExpoEvent("MESSAGING_ENABLED", "true");
        AppDriver app = expo.open("Acme Robotics");
        PeopleEvent.tap(app.current(), "Brochure");
        // The collateral goes out as mail sent by the backend in its own time, so the test waits
        // for it. It must be addressed to the signed-in attendee's email.
        app.runUntil(() -> mail("Collateral") != null, 10000);
        assertEquals(expo.event.email, mail("Collateral").get("To").getAsString());

        assertTrue(shadowOf(app.current()).getOptionsMenu().findItem(R.id.menu_send_message).isVisible());
        shadowOf(app.current()).clickMenuItem(R.id.menu_send_message);
        app.runUntil(SendMessageFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        // The send screen prefills a body that names the exhibitor; that exact text, unedited,
        // must come out as the ItemMessage mail's body.
        String message = ((TextView) app.current().findViewById(R.id.send_message_fragment_message)).getText().toString();
        assertTrue(message, message.contains("would like to know more about Acme Robotics"));
        assertTrue(app.visibleTexts().contains("Acme Robotics"));
        shadowOf(app.current()).clickMenuItem(R.id.menu_send);
        app.runUntil(() -> mail("ItemMessage") != null, 10000);
        assertEquals(message, mail("ItemMessage").getAsJsonObject("Content").get("Body").getAsString());

        app.runUntilSettled(5000);
        // Back on the profile, the booth staff member's name opens their profile, whose Send
        // Message asks for the text in a dialog.
        PeopleEvent.tap(app.current(), "Grace Hopper");
        app.runUntil(ProfileDisplayFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        PeopleEvent.tap(app.current(), "Send Message");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's input is found by walking its view tree with editText rather than by an id.
        editText(dialog.getWindow().getDecorView()).setText("See you at B12?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> mail("UserMessage") != null, 10000);
        assertEquals("See you at B12?", mail("UserMessage").getAsJsonObject("Content").get("Message").getAsString());
    }

    /**
     * Where the event and the exhibitor take requests for information, the profile and each
     * product page ask the exhibitor once (the product's name goes along), and then say so; the
     * profile's request can be taken back.
     */
    @Test
    public void requestsForInformationGoToExhibitorsThatTakeThem() {
        // Both the event and the exhibitor must take requests. Beta Foods, opened at the end under
        // the same setting, shows no button.
        ExpoEvent expo = new ExpoEvent("EXHIBITOR_REQUEST_INFORMATION_ENABLED", "true");
        AppDriver app = expo.open("Acme Robotics");
        PeopleEvent.tap(app.current(), "Request More Information");
        // The request lands in the backend's Leads data, and waiting on its size avoids relying on
        // how long the call takes.
        app.runUntil(() -> expo.held("Leads").size() == 1, 10000);
        // Settling after the lead exists lets the button's label update before it is read.
        app.runUntilSettled(3000);
        JsonObject request = expo.held("Leads").get(0).getAsJsonObject();
        // The lead names the exhibitor's item by its fixture id, and the signed-in user by theirs.
        assertEquals("31", request.get("ItemId").getAsString());
        assertEquals(expo.event.userId, request.getAsJsonObject("User").get("Id").getAsString());
        // This one view is kept and reread after the request is taken back, so the label checks
        // stay on the same button.
        TextView button = (TextView) app.current().findViewById(R.id.exhibitor_profile_card_request_information_button);
        assertEquals("Request sent", button.getText().toString());
        // Tapped again, it takes the request back and asks as before.
        PeopleEvent.tap(app.current(), "Request sent");
        // Taking the request back removes the lead outright, leaving Leads empty.
        app.runUntil(() -> expo.held("Leads").size() == 0, 10000);
        app.runUntilSettled(3000);
        assertEquals("Request More Information", button.getText().toString());
        // Asking again leaves a single lead, so the product page below starts from one held lead.
        PeopleEvent.tap(app.current(), "Request More Information");
        app.runUntil(() -> expo.held("Leads").size() == 1, 10000);
        app.runUntilSettled(3000);

        PeopleEvent.tap(app.current(), "Robot arm");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), "Request More Information");
        // The wait ends once the first held lead carries Notes as a primitive value, which the
        // product's request fills with the product's name.
        app.runUntil(() -> expo.held("Leads").get(0).getAsJsonObject().get("Notes").isJsonPrimitive(), 10000);
        app.runUntilSettled(3000);
        assertEquals("Robot arm", expo.held("Leads").get(0).getAsJsonObject().get("Notes").getAsString());
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Information Requested"));

        // Two finishes step back from the product page and then the profile to the exhibitor list,
        // where Beta Foods is opened.
        app.current().finish();
        app.runUntilSettled(3000);
        app.current().finish();
        app.runUntilSettled(3000);
        PeopleEvent.tap(app.current(), "Beta Foods");
        app.runUntilSettled(10000);
        assertFalse(app.visibleTexts().contains("Request More Information"));
    }

    /**
     * A card shows only what the exhibitor has, the booth staff card three people with "View All"
     * for the rest, and the message menu only where the event has messaging on.
     */
    @Test
    public void theCardsShowWhatTheExhibitorHas() {
        ExpoEvent expo = new ExpoEvent();
        // Four staff ids are built: the fixture's staff member first, then three joined people
        // whose surname is Staff. That makes one more person than the card shows.
        StringBuilder staffIds = new StringBuilder("\"" + expo.staff.userId + "\"");
        for (String name : new String[]{"Alan", "Barbara", "Edsger"}) {
            staffIds.append(", \"").append(expo.people.join(name, "Staff").userId).append("\"");
        }
        // The item has no product, collateral or contact data, so those cards must stay hidden.
        expo.event.addData("Items", "{\"Id\": \"x4\", \"ListId\": \"expo\", \"Name\": \"Delta Labs\", \"ExhibitorId\": \"delta\","
                + " \"StaffIds\": [" + staffIds + "]}");
        AppDriver app = expo.open("Delta Labs");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Delta Labs", "Booth Staff", "Grace Hopper", "Alan Staff", "Barbara Staff")));
        // Edsger, the fourth id, falls past the card's three people.
        for (String hidden : new String[]{"Edsger Staff", "Products", "Collateral", "Contact"}) {
            assertFalse(hidden, texts.contains(hidden));
        }
        // Without MESSAGING_ENABLED the menu has no send item at all, not merely a hidden one.
        assertNull(shadowOf(app.current()).getOptionsMenu().findItem(R.id.menu_send_message));

        // View All opens the full staff list, where the fourth person appears.
        PeopleEvent.tap(app.current(), "View All");
        app.runUntil(BoothStaffListFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "Edsger Staff")));
    }

    /**
     * Depth-first search returning the first EditText in child order, or null if there is none.
     * The loop condition rechecks instanceof, so a leaf view ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last mail of the kind the backend sent. */
    private static JsonObject mail(String kind) {
        // The whole outbox is scanned and found is overwritten on each match, so the last matching
        // mail wins. null when nothing matches is what the runUntil waits poll for.
        JsonObject found = null;
        for (JsonElement mail : ExpoEvent.outbox()) {
            if (kind.equals(mail.getAsJsonObject().get("Kind").getAsString())) {
                found = mail.getAsJsonObject();
            }
        }
        return found;
    }
}
