package me.welretor.ui.exhibitor;

import com.google.gson.JsonArray;

import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.ui.PeopleEvent;

/**
 * Shared fixture of the exhibitor jobs: a PeopleEvent whose organiser made the exhibitor list
 * "Exhibitors" (grid entry "Expo" in the more menu, dd://topic/expo): Acme Robotics (portal id "acme", booth
 * B12, category Robotics, contact details, a product, a brochure, and Grace Hopper, who joined
 * the event, as booth staff) and Beta Foods, with no more than its name.
 */
public class ExpoEvent {

    public final PeopleEvent people;
    public final SignedInApp event;
    public final PeopleEvent.Attendee staff;

    /**
     * Grace joins before the Items are added, because her userId goes into Acme's StaffIds.
     */
    public ExpoEvent(String... settings) {
        people = new PeopleEvent(settings);
        event = people.event;
        staff = people.join("Grace", "Hopper");
        event.addData("Lists", "{\"Id\": \"expo\", \"Name\": \"Exhibitors\"}");
        // Acme's item Id "31" and ExhibitorId "acme" are what the Filters, Products and Collateral
        // below point at; change one and change them all. Beta Foods has no CanRequestInformation,
        // booth, contact or staff.
        event.addData("Items", "[{\"Id\": \"31\", \"ListId\": \"expo\", \"Name\": \"Acme Robotics\", \"ExhibitorId\": \"acme\","
                + " \"Description\": \"We build robots\", \"BoothIdentifier\": \"B12\", \"StaffIds\": [\"" + staff.userId + "\"],"
                + " \"Website\": \"http://acme.example\", \"Phone\": \"555-0100\", \"CanRequestInformation\": true},"
                + " {\"Id\": \"x2\", \"ListId\": \"expo\", \"Name\": \"Beta Foods\", \"ExhibitorId\": \"beta\"}]");
        event.addData("Filters", "{\"Id\": \"f1\", \"ListId\": \"expo\", \"Name\": \"Robotics\", \"GroupId\": \"g1\","
                + " \"GroupName\": \"Categories\", \"ItemIds\": [\"31\"]}");
        event.addData("Products", "{\"Id\": \"p1\", \"ProductID\": \"p1\", \"ExhibitorID\": \"acme\", \"ItemId\": \"31\","
                + " \"Name\": \"Robot arm\", \"Description\": \"Lifts 10 kg\", \"Images\": []}");
        event.addData("Collateral", "{\"Id\": \"c1\", \"CollateralID\": \"c1\", \"ExhibitorId\": \"acme\", \"ItemId\": \"31\","
                + " \"Name\": \"Brochure\"}");
        // openList taps this entry by its title "Expo".
        people.grid("Expo", "dd://topic/expo");
    }

    /** Signs in and opens the exhibitor list from the more menu. */
    public AppDriver openList() {
        AppDriver app = people.signIn();
        MainScreen.tapTab(app, "More");
        MainScreen.tapMoreEntry(app, "Expo");
        // Waits for the list to load before anyone taps a row in it.
        app.runUntilSettled(10000);
        return app;
    }

    /** Signs in and opens an exhibitor's profile from the list. */
    public AppDriver open(String exhibitor) {
        AppDriver app = openList();
        PeopleEvent.tap(app.current(), exhibitor);
        app.runUntilSettled(10000);
        return app;
    }

    /** What the backend keeps in the event's collection ("Leads", "ItemMessages", ...). */
    public JsonArray held(String collection) {
        // Reads the backend's store directly, so a test sees what was saved and not only what the
        // app shows.
        return SignedInApp.get("/organiser/events/" + event.eventId + "/data/" + collection).getAsJsonArray();
    }

    /** The mails the backend sent, newest last. */
    public static JsonArray outbox() {
        return SignedInApp.get("/organiser/outbox").getAsJsonArray();
    }
}
