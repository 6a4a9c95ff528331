package me.welretor.ui.agenda.attendeescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.welretor.AppDriver;
import me.welretor.ShadowBarcodeScannerView;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * The scanner's camera is a stand-in: a test hands AttendeeScanActivity the zbar Result the
 * camera's scanner view would.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeScanActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend runs once for the class, and singletons from earlier runs are dropped.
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
    public void aBadgeScannerScansAnAttendeeIntoASessionAndTheServerKeepsTheScan() {
        AgendaEvent agenda = new AgendaEvent();
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AttendeeScanActivity scanner = openScanner(agenda);
        scanner.handleResult(badge("dd://4711"));
        // The scan reaches the backend asynchronously, so the test waits until the backend holds
        // it.
        agenda.event.app.runUntil(() -> agenda.held("Scans").size() == 1, SignedInApp.TIMEOUT);

        JsonObject scan = agenda.held("Scans").get(0).getAsJsonObject();
        assertEquals(keynote, scan.get("SessionId").getAsString());
        assertEquals("4711", scan.get("Identifier").getAsString());
        // ScannedBy is the signed-in attendee.
        assertEquals(agenda.event.userId, scan.get("ScannedBy").getAsString());
    }

    @Test
    public void badgeAfterBadgeIsTakenInOneVisit() {
        AgendaEvent agenda = new AgendaEvent();
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        openScanner(agenda);
        AppDriver app = agenda.event.app;
        assertTrue(ShadowBarcodeScannerView.showCode("dd://5501"));
        app.runUntil(() -> agenda.held("Scans").size() == 1, SignedInApp.TIMEOUT);
        // The scanner takes the next badge once its pause between scans is over.
        app.passTime(1000);
        // A second code in the same visit makes a second scan.
        assertTrue(ShadowBarcodeScannerView.showCode("dd://5502"));
        app.runUntil(() -> agenda.held("Scans").size() == 2, SignedInApp.TIMEOUT);
    }

    /**
     * Badge data that is not the app's own link is read with the event's expression and groups; a
     * blank read (the camera idling) makes no scan.
     */
    @Test
    public void badgeDataIsReadAsTheEventSaysAndABlankReadIsDropped() {
        // The expression's groups are named in order by "id,name". So "ID:4712;NAME:Ada" gives id
        // "4712" (the Identifier) and name "Ada".
        AgendaEvent agenda = new AgendaEvent("BADGE_SCAN_PARSE_EXPRESSION", "ID:(\\d+);NAME:(.*)",
                "BADGE_SCAN_PARSE_GROUPS", "id,name");
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AttendeeScanActivity scanner = openScanner(agenda);
        // The blank read comes first. Only the later badge may yield a scan.
        scanner.handleResult(badge(" "));
        scanner.handleResult(badge("ID:4712;NAME:Ada"));
        agenda.event.app.runUntil(() -> agenda.held("Scans").size() == 1, SignedInApp.TIMEOUT);
        // Settling after the first scan arrives lets a late scan from the blank read show up in
        // the count.
        agenda.event.app.runUntilSettled(3000);

        assertEquals(1, agenda.held("Scans").size());
        JsonObject scan = agenda.held("Scans").get(0).getAsJsonObject();
        assertEquals("4712", scan.get("Identifier").getAsString());
        // ScannedData keeps the badge text exactly as read.
        assertEquals("ID:4712;NAME:Ada", scan.get("ScannedData").getAsString());
    }

    /**
     * Has the organiser make the attendee a badge scanner, opens the session's scanner and answers
     * it once the camera may run.
     */
    private static AttendeeScanActivity openScanner(AgendaEvent agenda) {
        // The scanner role is set on the server before the app signs in.
        SignedInApp.post("/organiser/events/" + agenda.event.eventId + "/users",
                "{\"Id\": \"" + agenda.event.userId + "\", \"IsScanner\": true}");
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");
        // Camera permission is granted before the scanner opens, so it can start without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AgendaEvent.clickText(app.current(), "Scan attendees");
        AttendeeScanActivity scanner = app.runUntil(AttendeeScanActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
        return scanner;
    }

    /** What the scanner view hands on for a badge's QR code. */
    static Result badge(String contents) {
        Result result = new Result();
        result.setContents(contents);
        // Set to QR code, as the scanner view reports for a badge.
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        return result;
    }
}
