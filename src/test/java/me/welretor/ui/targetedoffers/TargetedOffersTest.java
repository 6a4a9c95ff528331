/*
 * Seeds offers and staff membership into a backend restarted for each test, then opens an Offers
 * grid tab and checks what the attendee sees. staffOfExhibitor marks the user as an exhibitor and
 * creates an item staffed by them, and the offers are tied to that item's id. openOffers sets the
 * grid, signs in and taps the tab, letting the driver settle after each step. The tests cover
 * emailing an offer with collateral, an offer with neither a name nor collateral, and a user who
 * is on no item's staff.
 */
package me.welretor.ui.targetedoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * The "Offers" tab (dd://targetedoffers, TargetedOfferListFragment) of an exhibitor's staff: the
 * offers of the exhibitor dump, each a TargetedOfferCard, and redeeming one.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetedOffersTest {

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
    public void redeemingAnOfferWithCollateralEmailsIt() {
        SignedInApp event = SignedInApp.create();
        String exhibitorId = staffOfExhibitor(event);
        event.addData("TargetedOffers", "{\"OfferId\": \"7\", \"Name\": \"Free T-shirt\", \"Description\": \"At booth 3\","
                + " \"ExhibitorName\": \"Acme\", \"ExhibitorId\": \"" + exhibitorId + "\", \"CollateralId\": \"c1\","
                + " \"CollateralUrl\": \"http://127.0.0.1:8089/c1.pdf\"}");
        AppDriver app = openOffers(event);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Free T-shirt", "At booth 3", "Email Me")));

        AgendaEvent.clickText(app.current(), "Email Me");
        // The redemption reaches the backend only after the driver runs, so the test waits for
        // exactly one record.
        app.runUntil(() -> SignedInApp.get("/organiser/events/" + event.eventId + "/data/Redemptions").getAsJsonArray().size() == 1,
                SignedInApp.TIMEOUT);
        // After the email is requested, the button's label reads "Email Sent".
        assertTrue(app.visibleTexts().contains("Email Sent"));
        JsonObject redemption = SignedInApp.get("/organiser/events/" + event.eventId + "/data/Redemptions").getAsJsonArray()
                .get(0).getAsJsonObject();
        assertEquals("7", redemption.get("OfferId").getAsString());
        assertEquals(event.userId, redemption.get("UserId").getAsString());
    }

    @Test
    public void anOfferWithoutTitleOrCollateralOffersAMeeting() {
        SignedInApp event = SignedInApp.create();
        String exhibitorId = staffOfExhibitor(event);
        // With no Name and no collateral, the card falls back to "Untitled Offer" and offers a
        // meeting in place of an email.
        event.addData("TargetedOffers", "{\"OfferId\": \"8\", \"Description\": \"Ask at the desk\", \"ExhibitorId\": \"" + exhibitorId + "\"}");
        List<String> texts = openOffers(event).visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Untitled Offer", "Ask at the desk", "Meet to Redeem")));    }

    @Test
    public void anAttendeeWhoIsNoExhibitorsStaffHasNoOffers() {
        SignedInApp event = SignedInApp.create();
        // e1 is never created as an item, and the user is never marked as an exhibitor, so this
        // offer belongs to no one the user works for.
        event.addData("TargetedOffers", "{\"OfferId\": \"9\", \"Name\": \"Free T-shirt\", \"ExhibitorId\": \"e1\"}");
        List<String> texts = openOffers(event).visibleTexts();
        assertTrue(texts.toString(), texts.contains("No offers"));
        assertTrue(!texts.contains("Free T-shirt"));
    }

    /** Makes the attendee an exhibitor, staff of a new exhibitor item; answers the item's id. */
    private static String staffOfExhibitor(SignedInApp event) {
        // IsExhibitor must be set on the user as well as the staff list.
        SignedInApp.post("/organiser/events/" + event.eventId + "/users", "{\"Id\": \"" + event.userId + "\", \"IsExhibitor\": true}");
        // addData answers a JSON array whose first element is the added item, and the id the
        // backend assigned is read from it.
        return event.addData("Items", "{\"Name\": \"Acme\", \"StaffIds\": [\"" + event.userId + "\"]}")
                .getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
    }

    private static AppDriver openOffers(SignedInApp event) {
        // The grid is replaced by a single Offers tile before sign-in, so the tab is there when
        // the main screen loads.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid", "{\"Title\": \"Offers\", \"Url\": {\"Android\": \"dd://targetedoffers\"}}");
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);
        AgendaEvent.clickText(app.current(), "Offers");
        app.runUntilSettled(5000);
        return app;
    }
}
