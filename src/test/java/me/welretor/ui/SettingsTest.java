/*
 * Checks the notification settings screen against a backend that is started once for the whole
 * class, not once per test. AgendaEvent.forgetEarlierApps runs before the first test and after
 * each one. The first test taps preference rows through PeopleEvent.tap. It then checks three
 * things: the body the backend received (agenda.held("Settings")), the values StateManager reads
 * on the device, and the beacon job in the JobScheduler. The second test builds the event with
 * SESSION_NOTIFICATIONS_ENABLED set to "false" and checks which choices the screen leaves out.
 */
package me.welretor.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.ui.agenda.AgendaEvent;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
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

    /**
     * The follower choices go to the server; reminders and nearby alerts are kept on the device,
     * and turning nearby alerts off stops the beacon job.
     */
    @Test
    public void theNotificationChoicesAreSentAndKept() {
        AgendaEvent agenda = new AgendaEvent();
        agenda.addGrid("Settings", "dd://settings");
        AppDriver app = agenda.openTab("Settings");
        app.runUntil(DDPreferencesFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Updates from people I follow"));

        // One tap turns only the receiving choice off. The body sent therefore has
        // ReceiveFromFollowers false, while SendToFollowers stays true.
        PeopleEvent.tap(app.current(), "Updates from people I follow");
        // The call to the server is asynchronous, so the test waits until the backend has held
        // exactly one Settings body before it reads it.
        app.runUntil(() -> agenda.held("Settings").size() == 1, 10000);
        JsonObject settings = agenda.held("Settings").get(0).getAsJsonObject();
        assertFalse(settings.toString(), settings.get("ReceiveFromFollowers").getAsBoolean());
        assertTrue(settings.toString(), settings.get("SendToFollowers").getAsBoolean());
        // The device's copy of the user settings is checked separately, because it can change
        // later than the server does.
        app.runUntil(() -> !StateManager.getUserSettings(app.current()).isReceiveFromFollowers(), 10000);

        JobScheduler jobs = (JobScheduler) app.current().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The beacon job is pending before nearby alerts are turned off, so the null check below
        // shows that the tap removed it.
        assertNotNull(jobs.getPendingJob(R.id.job_id_beacon_service));
        PeopleEvent.tap(app.current(), "Nearby alerts");
        PeopleEvent.tap(app.current(), "Upcoming session reminders");
        // Lets the effects of both taps run before the device state and the job are read.
        app.idle();
        assertFalse(StateManager.isBeaconNotificationEnabled(app.current()));
        assertNull(jobs.getPendingJob(R.id.job_id_beacon_service));
        assertFalse(StateManager.isAgendaNotificationEnabled(app.current()));
    }

    /** An event without session notifications offers no reminders choice. */
    @Test
    public void remindersTurnedOffByTheEventAreNotOffered() {
        // Settings are passed as key, value pairs, here the event-wide switch for session
        // notifications.
        AgendaEvent agenda = new AgendaEvent("SESSION_NOTIFICATIONS_ENABLED", "false");
        agenda.addGrid("Settings", "dd://settings");
        AppDriver app = agenda.openTab("Settings");
        app.runUntil(DDPreferencesFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        // The screen is first shown to hold "Nearby alerts", so the absence of the reminders row
        // cannot pass on a screen that has not loaded yet.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Nearby alerts"));
        assertFalse(app.visibleTexts().toString(), app.visibleTexts().contains("Upcoming session reminders"));
    }
}
