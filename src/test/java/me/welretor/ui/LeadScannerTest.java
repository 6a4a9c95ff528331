package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.ShadowBarcodeScannerView;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.api.ApiSession;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.channels.ChatEvent;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.util.offline.LeadTaskQueueHelper;

/**
 * Scanning a lead's badge from the "Leads" grid entry (LeadScannerActivity, the camera a
 * stand-in: ShadowBarcodeScannerView), the lead's details and the lead list (LeadDetailsFragment,
 * LeadListFragment, LeadsTable), and the lead's way to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadScannerTest {

    /** Badges "id;first name;last name;company", as the event's settings describe them. */
    public static final String[] BADGE_SETTINGS = {"BADGE_SCAN_PARSE_EXPRESSION", "^(\\d+);([^;]*);([^;]*);([^;]*)$",
            "BADGE_SCAN_PARSE_GROUPS", "id,firstname,lastname,company"};

    @Before
    public void startBackend() throws Exception {
        // Cleared before the backend starts and after it stops, so each test's app builds them
        // against its own backend.
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    /**
     * Signs in and opens the scanner from its tab, the camera allowed; the lead queue and the
     * event bus that carries the sync status are made anew for this test's app (see
     * AppDriver.forgetSingletons, ChatEvent.forgetEarlierApps).
     */
    public static AppDriver openScanner(SignedInApp event) {
        ChatEvent.forgetEarlierApps();
        ReflectionHelpers.setStaticField(LeadTaskQueueHelper.class, "instance", null);
        MainScreen.grid(event, "Leads", "dd://leads");
        AppDriver app = event.signIn();
        app.runUntilSettled(10000);
        // Granted before the tab is tapped, so the scanner opens with the camera instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainScreen.tapTab(app, "Leads");
        app.runUntil(LeadScannerActivity.class, 10000);
        return app;
    }

    /** Shows the badge to the camera and works until the scanner has handled it. */
    public static void scan(AppDriver app, String badge) {
        // showCode answers false when no scanner is waiting, for example one not yet resumed after
        // back.
        assertTrue("scanner waits for a code", ShadowBarcodeScannerView.showCode(badge));
        app.runUntilSettled(10000);
    }

    /**
     * Leaves the current screen for the one under it, which resumes as on a device: the scanner
     * then waits for a code again (LeadScannerActivity.onResume).
     */
    public static void back(AppDriver app) {
        app.current().finish();
        app.runUntilSettled(5000);
        AgendaEvent.comeBack(app);
    }

    /** From the scanner: the lead list. */
    public static AppDriver exploreLeads(AppDriver app) {
        PeopleEvent.tap(app.current(), "Explore Leads");
        app.runUntil(LeadListFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        return app;
    }

    public static JsonArray serverLeads(SignedInApp event) {
        return SignedInApp.get("/organiser/events/" + event.eventId + "/data/Leads").getAsJsonArray();
    }

    @Test
    public void aScannedBadgeBecomesALeadOnTheServerAndInTheList() {
        SignedInApp event = SignedInApp.create(BADGE_SETTINGS);
        AppDriver app = openScanner(event);
        // The expression splits this into id 4711, a first name, a last name and the company Navy.
        scan(app, "4711;Grace;Hopper;Navy");
        assertTrue(app.current() instanceof LeadDetailsFragmentActivity);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "Navy")));

        // The lead reaches the server after the details show, so it is awaited.
        app.runUntil(() -> serverLeads(event).size() == 1, 10000);
        JsonObject lead = serverLeads(event).get(0).getAsJsonObject();
        assertEquals("4711", lead.getAsJsonObject("LeadUser").get("Identifier").getAsString());
        assertEquals("Hopper", lead.getAsJsonObject("LeadUser").get("LastName").getAsString());
        assertEquals(event.userId, lead.get("OwnerId").getAsString());

        back(app);
        List<String> texts = exploreLeads(app).visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Grace Hopper", "Navy", "Total scanned leads: 1")));
        // A synced lead shows the chevron and hides the sync icon.
        assertEquals(View.VISIBLE, AgendaEvent.inRow(app.current(), "Grace Hopper", R.id.cheveron_list_item_icon).getVisibility());
        assertEquals(View.GONE, AgendaEvent.inRow(app.current(), "Grace Hopper", R.id.sync_list_item_icon).getVisibility());
        PeopleEvent.tap(app.current(), "Grace Hopper");
        app.runUntil(LeadDetailsFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Navy"));
    }

    /**
     * A badge is read with the event's expression; a "dd://" badge gives just the identifier, and
     * one the expression does not fit keeps only its raw data: both are listed as scanned leads
     * with that data. An empty scan makes no lead.
     */
    @Test
    public void badgesAreReadAsTheEventSaysAndAnEmptyScanMakesNoLead() {
        SignedInApp event = SignedInApp.create(BADGE_SETTINGS);
        AppDriver app = openScanner(event);
        // An empty code leaves the scanner open and adds no "Scanned Lead" row.
        scan(app, "");
        assertTrue(app.current() instanceof LeadScannerActivity);
        assertFalse(exploreLeads(app).visibleTexts().contains("Scanned Lead"));

        for (String badge : new String[]{"dd://4712", "VIP guest"}) {
            // Each scan needs the scanner on top: first after the lead list, then after the
            // previous lead's details.
            back(app);
            scan(app, badge);
        }
        app.runUntil(() -> serverLeads(event).size() == 2, 10000);
        assertEquals("4712", serverLeads(event).get(0).getAsJsonObject().getAsJsonObject("LeadUser").get("Identifier").getAsString());
        // Leaves the last lead's details for the scanner, from which the list is opened.
        app.current().finish();
        app.runUntilSettled(5000);
        List<String> texts = exploreLeads(app).visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Scanned Lead", "dd://4712", "VIP guest", "Total scanned leads: 2")));
    }

    private static void network(boolean connected) throws Exception {
        // Both sides must agree: the backend stops or resumes answering, and the connectivity
        // manager reports the same.
        Backend.setReachable(connected);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast is what the app's connectivity receiver listens for. Without it the queue
        // keeps waiting.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Leads scanned without network wait in the lead queue (LeadTaskQueueHelper, CacheBoundService)
     * until the app's connectivity receiver (NetworkConnectivityManager) hears that the network is
     * back. The network going away is the backend replacement no longer answering together with
     * Robolectric's ConnectivityManager reporting no connection; its return, both back and the
     * system's connectivity broadcast.
     */
    @Test
    public void leadsScannedOfflineAreSentOnceTheNetworkIsBack() throws Exception {
        SignedInApp event = SignedInApp.create(BADGE_SETTINGS);
        AppDriver app = openScanner(event);
        // The network goes off only after the scanner has opened, so signing in still reached the
        // backend.
        network(false);
        scan(app, "4711;Grace;Hopper;Navy");
        back(app);
        scan(app, "4712;Alan;Turing;Bletchley");
        app.current().finish();
        app.runUntilSettled(5000);
        exploreLeads(app);
        // Both offline leads are listed from the device, with the waiting status.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "Alan Turing", "Waiting for network")));

        network(true);
        // A longer wait, as the queue sends only after it hears the network is back.
        app.runUntil(() -> serverLeads(event).size() == 2, 20000);
        // The queue keeps order, so the first lead scanned reaches the server first.
        assertEquals("Grace", serverLeads(event).get(0).getAsJsonObject().getAsJsonObject("LeadUser").get("FirstName").getAsString());
        app.runUntil(() -> app.visibleTexts().contains("All leads synced"), 10000);
    }
}
