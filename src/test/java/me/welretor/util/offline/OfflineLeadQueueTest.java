package me.welretor.util.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.api.ApiSession;
import me.welretor.ui.LeadScannerTest;

/**
 * Leads scanned without network wait in the lead queue (LeadTaskQueueHelper, CacheBoundService)
 * until the app's connectivity receiver (NetworkConnectivityManager) hears that the network is
 * back. The network going away is the backend replacement no longer answering together with
 * Robolectric's ConnectivityManager reporting no connection; its return, both back and the
 * system's connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLeadQueueTest {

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

    private static void network(boolean connected) throws Exception {
        Backend.setReachable(connected);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void leadsScannedOfflineAreSentOnceTheNetworkIsBack() throws Exception {
        SignedInApp event = SignedInApp.create(LeadScannerTest.BADGE_SETTINGS);
        AppDriver app = LeadScannerTest.openScanner(event);
        network(false);
        LeadScannerTest.scan(app, "4711;Grace;Hopper;Navy");
        LeadScannerTest.back(app);
        LeadScannerTest.scan(app, "4712;Alan;Turing;Bletchley");
        app.current().finish();
        app.runUntilSettled(5000);
        LeadScannerTest.exploreLeads(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Grace Hopper", "Alan Turing", "Waiting for network")));

        network(true);
        app.runUntil(() -> LeadScannerTest.serverLeads(event).size() == 2, 20000);
        assertEquals("Grace", LeadScannerTest.serverLeads(event).get(0).getAsJsonObject().getAsJsonObject("LeadUser").get("FirstName").getAsString());
        app.runUntil(() -> app.visibleTexts().contains("All leads synced"), 10000);
    }
}
