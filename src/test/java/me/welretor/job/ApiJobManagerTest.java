/*
 * Checks how ApiJobManager retries an attendee scan the server refuses, against a backend
 * restarted for each test. The delay table is asserted directly. Then a scan for a session the
 * server does not yet know is queued, refused, kept locally and sent again once the session
 * exists. Network singletons are dropped before the class and after each test, and the
 * ApiJobManager singleton before each one, so each test gets its own job manager.
 */
package me.welretor.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.google.gson.JsonArray;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiSession;
import me.welretor.db.dao.AttendeeScanDAO;

@RunWith(RobolectricTestRunner.class)
public class ApiJobManagerTest {

    @BeforeClass
    public static void forgetEarlierApps() {
        ApiSession.forgetNetworkSingletons();
    }

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
        AppDriver.forgetSingletons(ApiJobManager.class);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void aScanTheServerRefusesIsSentAgainAfterADelayThatDoublesAndThenKept() {
        // Attempt 1 goes at once, and each later attempt waits twice the one before: 30 s, 60 s,
        // 120 s.
        assertEquals(Arrays.asList(0L, 30000L, 60000L, 120000L),
                Arrays.asList(ApiJobManager.retryDelayMs(1), ApiJobManager.retryDelayMs(2), ApiJobManager.retryDelayMs(3),
                        ApiJobManager.retryDelayMs(4)));

        SignedInApp event = SignedInApp.create();
        ApiSession session = new ApiSession(event).join();
        ApiJobManager jobs = ApiJobManager.getInstance(WelreTorApplication.getInstance());
        // A copy-on-write list because the job manager can report additions from its own threads
        // while the test thread polls the size.
        final List<Job> added = new CopyOnWriteArrayList<>();
        jobs.addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onJobAdded(Job job) {
                added.add(job);
            }
        });
        long queuedAt = System.currentTimeMillis();

        // The session is not on the server yet, so the first send is refused (404).
        jobs.addJobInBackground(new AttendeeScanJob("s1", "badge-7", "Ada Lovelace", event.eventId, "sync-1", queuedAt));
        // Two additions are the queued job and the one added again after the refusal; the scan
        // stays in the local database meanwhile.
        session.app.runUntil(() -> added.size() == 2, ApiSession.TIMEOUT);
        assertEquals(1, new AttendeeScanDAO().getAttendeeScansForSession("s1").size());

        event.addData("Items", "{\"Id\": \"s1\", \"Name\": \"Keynote\"}");
        // Once the session exists the next attempt succeeds; 60 s leaves room for the 30 s delay,
        // and added still being 2 shows no further job was queued.
        session.app.runUntil(() -> scans(event).size() == 1, 60000);
        // The elapsed time proves the resend waited at least the 30 s second-attempt delay.
        assertTrue(System.currentTimeMillis() - queuedAt >= 30000);
        assertEquals("badge-7", scans(event).get(0).getAsJsonObject().get("Identifier").getAsString());
        assertEquals(2, added.size());
    }

    private static JsonArray scans(SignedInApp event) {
        return SignedInApp.get("/organiser/events/" + event.eventId + "/data/Scans").getAsJsonArray();
    }
}
